package com.selvovo.artifacts.spi.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.types.RepositoryMetadata;
import com.selvovo.artifacts.types.RepositoryMetadataBuilder;

/**
 * Reads descriptive facts about a repository, such as its version and time zone.
 */
public abstract class RetrieveRepositoryMetadataOperation {

	protected abstract RepositoryMetadata retrieveMetadata(ArtifactRepository repository);

	/**
	 * Each call returns a new builder for a subclass to fill in retrieveMetadata.
	 */
	protected RepositoryMetadataBuilder newBuilder() {
		return RepositoryMetadata.builder();
	}

	/**
	 * Called by the runtime.
	 */
	public RepositoryMetadata execute(ArtifactRepository repository) {
		// Only delegates; subclasses implement retrieveMetadata instead.
		return retrieveMetadata(repository);
	}
}

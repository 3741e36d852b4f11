package com.selvovo.hub.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryBuilder;

import java.io.File;
import java.util.List;
import java.util.Optional;

/**
 * A service for internalizing and externalizing the files of artifact repositories.
 */
public interface FileExternalizationService {

	/**
	 * Externalizes the provided ArtifactRepository's artifact-repository files. Returns a *new* ArtifactRepository
	 * appropriately updated with new file identifiers.
	 *
	 * @param artifactRepository
	 * @return a new ArtifactRepository updated with new file identifiers
	 */
	public ArtifactRepository externalizeFiles(ArtifactRepository artifactRepository);

	/**
	 * Internalize the files associated with the given {@link ArtifactRepository}.
	 *
	 * @param artifactRepositoryBuilder
	 *            containing some builder of the artifact repository to have its files internalized.
	 * @param oldVersionOfArtifactRepository
	 *            must be the pre-persistence value.
	 * @return list of files associated with this repository which have been internalized.
	 */
	public List<ArtifactRepositoryFile> internalizeFiles(ArtifactRepositoryBuilder artifactRepositoryBuilder,
			Optional<ArtifactRepository> oldVersionOfArtifactRepository);

	/**
	 * Externalizes the given repository file contents under the given file name.
	 */
	public File externalizeRepositoryFile(byte[] repositoryFile, String filename);

	/**
	 * Persists the given files as a batch, typically the list returned by internalizeFiles.
	 */
	void storeArtifactRepositoryFiles(List<ArtifactRepositoryFile> allRepositoryFiles);

}

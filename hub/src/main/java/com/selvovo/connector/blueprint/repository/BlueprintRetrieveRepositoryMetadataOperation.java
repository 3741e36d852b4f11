/*
 * Builds Blueprint repository metadata that holds only the server version, read from shared
 * repository state under the key that BlueprintRetrieveRepositoryStateOperation writes.
 */
package com.selvovo.connector.blueprint.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryMetadataOperation;
import com.selvovo.artifacts.types.RepositoryMetadata;
import com.selvovo.artifacts.types.RepositoryMetadataBuilder;

import javax.inject.Inject;

/**
 * Get metadata about the repository
 */
public class BlueprintRetrieveRepositoryMetadataOperation extends RetrieveRepositoryMetadataOperation {
	@Inject
	private RepositoryStateProvider stateProvider;

	@Override
	protected RepositoryMetadata retrieveMetadata(ArtifactRepository repository) {
		// The version set below may be the fallback text "Version could not be retrieved" rather
		// than a number, because the state operation stores that text when the server reports no
		// version.
		final RepositoryMetadataBuilder builder = newBuilder();

		// set the server version
		builder.setVersion(stateProvider.get().get(BlueprintRetrieveRepositoryStateOperation.BLUEPRINT_VERSION));

		return builder.create();
	}

}

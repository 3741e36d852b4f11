/*
 * Builds repository metadata from values already stored by GitLabRetrieveRepositoryStateOperation:
 * the server version, plus extra text noting whether the host counts as on demand.
 */
package com.selvovo.connector.gitlab.issues.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryMetadataOperation;
import com.selvovo.artifacts.types.RepositoryMetadata;

import javax.inject.Inject;

public class GitLabRetrieveMetadataOperation extends RetrieveRepositoryMetadataOperation {

	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	@Override
	protected RepositoryMetadata retrieveMetadata(ArtifactRepository repository) {
		String version = repositoryStateProvider.get().get(GitLabRetrieveRepositoryStateOperation.VERSION);
		return newBuilder().setVersion(version).setAdditionalMetadata(setIsOnDemand()).create();
	}

	private String setIsOnDemand() {
		// Only formats the stored flag as text, giving "OnDemand: true" or "OnDemand: false";
		// nothing is stored here.
		return "OnDemand: "
				+ repositoryStateProvider.get().get(GitLabRetrieveRepositoryStateOperation.IS_ON_DEMAND);
	}

}

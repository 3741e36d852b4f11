package com.selvovo.connector.intland.codebeamer.repository;

import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryMetadataOperation;
import com.selvovo.artifacts.types.RepositoryMetadata;

import javax.inject.Inject;

/**
 * Reports the server version kept in repository state.
 */
public class CodeBeamerRetrieveMetadataOperation extends RetrieveRepositoryMetadataOperation {

	@Inject
	private RepositoryStateProvider stateProvider;

	@Override
	protected RepositoryMetadata retrieveMetadata(ArtifactRepository repository) {
		String version = stateProvider.get().get(CodeBeamerRepositoryStateKeys.VERSION);
		// An unreadable version is stored as an empty string; emptyToNull turns that into no
		// version in the metadata.
		return newBuilder().setVersion(Strings.emptyToNull(version)).create();
	}
}

/*
 * Builds the repository metadata reported for a SharePoint connection. It sets only the version,
 * taken from the application version already stored in the repository state under the VERSION key.
 */
package com.selvovo.connector.microsoft.sharepoint.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryMetadataOperation;
import com.selvovo.artifacts.types.RepositoryMetadata;
import com.selvovo.artifacts.types.RepositoryMetadataBuilder;
import com.selvovo.connector.microsoft.authentication.SharePointApplicationVersion;
import com.selvovo.connector.microsoft.authentication.SharePointRepositoryStateOperation;

import javax.inject.Inject;

public class SharePointRetrieveRepositoryMetadataOperation extends RetrieveRepositoryMetadataOperation {

	@Inject
	private RepositoryStateProvider stateProvider;

	@Override
	protected RepositoryMetadata retrieveMetadata(ArtifactRepository repository) {
		RepositoryMetadataBuilder builder = newBuilder();
		// The state must already hold the VERSION entry; the explicit type argument treats the
		// stored value as a SharePointApplicationVersion before its version is read.
		builder.setVersion(stateProvider.get().<SharePointApplicationVersion> get(SharePointRepositoryStateOperation.VERSION).getVersion());
		return builder.create();
	}

}

/*
 * Builds repository metadata from the summary string stored under PROCLOUD_METADATA by
 * ProCloudServerRetrieveRepositoryStateOperation, so repository state must be retrieved first.
 */
package com.selvovo.connector.sparxsystems.procloudserver.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryMetadataOperation;
import com.selvovo.artifacts.types.RepositoryMetadata;

import javax.inject.Inject;

public class ProCloudServerRetrieveRepositoryMetadataOperation extends RetrieveRepositoryMetadataOperation {

    @Inject
    private RepositoryStateProvider repositoryStateProvider;

    @Override
    protected RepositoryMetadata retrieveMetadata(ArtifactRepository repository) {
        // The string may be empty when the server gave no OSLC publisher details.
        String repositoryMetadata = repositoryStateProvider.get()
            .get(ProCloudServerRetrieveRepositoryStateOperation.PROCLOUD_METADATA);
        return newBuilder().setAdditionalMetadata(repositoryMetadata).create();
    }
}

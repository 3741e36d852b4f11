/*
 * Builds repository metadata whose only populated value is the server version string. That string
 * is read from the state stored under VERSION by HpNgaRetrieveRepositoryStateOperation, so this
 * operation depends on that state having been filled first.
 */
package com.selvovo.connector.hp.nga.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryMetadataOperation;
import com.selvovo.artifacts.types.RepositoryMetadata;
import com.selvovo.artifacts.types.RepositoryMetadataBuilder;

import javax.inject.Inject;

public class HpNgaRetrieveMetadataOperation extends RetrieveRepositoryMetadataOperation {
    @Inject
    private RepositoryStateProvider stateProvider;

    @Override
    protected RepositoryMetadata retrieveMetadata(ArtifactRepository repository) {
        RepositoryMetadataBuilder builder = newBuilder();
        builder.setVersion(HpNgaRepositoryStateRetriever.getVersion(stateProvider));
        return builder.create();
    }
}

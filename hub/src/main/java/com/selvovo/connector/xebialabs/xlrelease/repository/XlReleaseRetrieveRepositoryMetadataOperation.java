/*
 * Builds repository metadata whose version is the server version already stored in repository
 * state under SERVER_VERSION. It reads that state instead of calling the server, so the state
 * operation must have stored the version first.
 */
package com.selvovo.connector.xebialabs.xlrelease.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryMetadataOperation;
import com.selvovo.artifacts.types.RepositoryMetadata;
import com.selvovo.artifacts.types.RepositoryMetadataBuilder;

import javax.inject.Inject;

public class XlReleaseRetrieveRepositoryMetadataOperation extends RetrieveRepositoryMetadataOperation {

    @Inject
    private RepositoryStateProvider stateProvider;

    @Override
    protected RepositoryMetadata retrieveMetadata(ArtifactRepository repository) {
        RepositoryMetadataBuilder builder = newBuilder();
        // toString on the stored version gives back the original text, not a rebuilt
        // "major.minor.patch".
        String version = stateProvider.get().get(XlReleaseRetrieveRepositoryStateOperation.SERVER_VERSION).toString();
        builder.setVersion(version);
        return builder.create();
    }

}

/*
 * Reads the server version that the repository state step stored under the VERSION key and returns
 * it as the repository metadata, using the builder supplied by the base operation; no request is
 * made here.
 */
package com.selvovo.connector.uipath.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryMetadataOperation;
import com.selvovo.artifacts.types.RepositoryMetadata;

import javax.inject.Inject;

public class UiPathRepositoryMetadataOperation extends RetrieveRepositoryMetadataOperation {

    @Inject
    private RepositoryStateProvider repoStateProvider;

    @Override
    protected RepositoryMetadata retrieveMetadata(ArtifactRepository repository) {
        String version = repoStateProvider.get().get(UiPathRepositoryStateKeys.VERSION);
        return newBuilder().setVersion(version).create();
    }

}

/*
 * Maps a repository, given by handle or by id, to its ArtifactService. The repository is first
 * looked up in the registry. The connector kind is then read from the repository's own handle, the
 * connector for that kind is found through the discovery service, and the connector supplies the
 * service for the repository. The registry comes from an ObjectFactory and is fetched again on
 * every call. Both public methods share the private overload once the lookup is done.
 */
package com.selvovo.internal.hub.repository.artifact;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.exceptions.UnrecognizedConnectorKindException;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.hub.repository.ConnectorDiscoveryService;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;

import javax.inject.Inject;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.stereotype.Component;

@Component
public class DefaultArtifactServiceLocator implements ArtifactServiceLocator {

    private final ObjectFactory<ArtifactRepositoryRegistry> repositoryRegistry;
    private final ConnectorDiscoveryService connectorDiscoveryService;

    @Inject
    protected DefaultArtifactServiceLocator(ObjectFactory<ArtifactRepositoryRegistry> repositoryRegistry,
            ConnectorDiscoveryService connectorDiscoveryService) {
        this.connectorDiscoveryService = checkNotNull(connectorDiscoveryService);
        this.repositoryRegistry = checkNotNull(repositoryRegistry);
    }

    @Override
    public ArtifactService getArtifactService(ArtifactRepositoryHandle repositoryHandle) {
        // A null handle fails with NullPointerException before the registry is fetched.
        ArtifactRepository repository = repositoryRegistry.getObject()
                .retrieve(checkNotNull(repositoryHandle, "Must provide a repositoryHandle"));
        return getArtifactService(repository);
    }

    private ArtifactService getArtifactService(ArtifactRepository repository) {
        // The connector kind comes from the registry's stored repository via toHandle, not from
        // the handle the caller passed in.
        ArtifactConnector connector = connectorDiscoveryService.getConnector(repository.toHandle().getConnectorKind());
        return connector.getArtifactService(repository);
    }

    @Override
    public ArtifactService getArtifactServiceById(String repositoryId)
            throws NotFoundException, UnrecognizedConnectorKindException {
        ArtifactRepository repository = repositoryRegistry.getObject()
                .retrieveById(checkNotNull(repositoryId, "Must provide a repositoryId"));
        return getArtifactService(repository);
    }

}

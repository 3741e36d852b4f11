/*
 * Builds channels for the event bus, handing each new channel the same shared storage, monitors,
 * error-resolver and scheduler-factory collaborators.
 */
package com.selvovo.internal.services.artifact.event;

import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageService;
import com.selvovo.hub.error.ApplicationErrorResolverService;
import com.selvovo.hub.integration.Integration;

import org.springframework.stereotype.Component;

@Component
class DefaultArtifactEventChannelFactory {

    private final ArtifactEventStorageService eventStore;
    private final ArtifactEventMonitors artifactEventMonitor;
    private final ApplicationErrorResolverService errorResolverService;
    private final ChannelSchedulerFactory schedulerFactory;

    /**
     * Stores its dependencies without null checks. The channel constructor checks them, so a null
     * collaborator surfaces on the first create call.
     */
    public DefaultArtifactEventChannelFactory(ArtifactEventStorageService eventStore,
            ArtifactEventMonitors artifactEventMonitor, ApplicationErrorResolverService errorResolverService,
            ChannelSchedulerFactory schedulerFactory) {
        this.eventStore = eventStore;
        this.artifactEventMonitor = artifactEventMonitor;
        this.errorResolverService = errorResolverService;
        this.schedulerFactory = schedulerFactory;
    }

    /**
     * Returns a fresh channel on every call; reuse per integration is handled by the bus cache.
     */
    public DefaultArtifactEventChannel create(Integration integration) {
        return new DefaultArtifactEventChannel(integration, eventStore, artifactEventMonitor, errorResolverService,
                schedulerFactory);
    }

}

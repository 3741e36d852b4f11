/*
 * Spring component that holds the scheduler, event storage and error services and passes them into
 * a new ChannelArtifactEventAggregator for each integration and subscriber. Every call to create
 * builds a fresh instance, and nothing is cached between calls.
 */
package com.selvovo.internal.services.artifact.event;

import com.selvovo.hub.artifactevent.ArtifactEventSubscriber;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageService;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.integration.Integration;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ChannelArtifactEventAggregatorFactory {
    private final ArtifactEventScheduler eventScheduler;
    private final ArtifactEventStorageService artifactEventStorageService;
    private final ApplicationErrorService errorService;

    @Inject
    public ChannelArtifactEventAggregatorFactory(ArtifactEventScheduler eventScheduler,
            ArtifactEventStorageService artifactEventStorageService, ApplicationErrorService errorService) {
        this.eventScheduler = eventScheduler;
        this.artifactEventStorageService = artifactEventStorageService;
        this.errorService = errorService;
    }

    /**
     * The constructor takes the scheduler before the storage service, which is a different order
     * from this class's own constructor.
     */
    public ChannelArtifactEventAggregator create(Integration integration, ArtifactEventSubscriber subscriber) {
        return new ChannelArtifactEventAggregator(integration, subscriber, eventScheduler,
                artifactEventStorageService, errorService);
    }

}

/*
 * Forwards each artifact change, with its integration and event, to every injected tracker.
 */
package com.selvovo.internal.services.artifact.event;

import com.selvovo.hub.artifactevent.ArtifactChange;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.integration.Integration;
import com.selvovo.services.artifact.event.ArtifactChangeTracker;
import com.selvovo.services.artifact.event.ArtifactChangeTrackingService;

import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultArtifactChangeTrackingService implements ArtifactChangeTrackingService {

    private final Set<ArtifactChangeTracker> artifactChangeTrackers;

    @Inject
    DefaultArtifactChangeTrackingService(Set<ArtifactChangeTracker> artifactChangeTracker) {
        super();
        this.artifactChangeTrackers = artifactChangeTracker;
    }

    @Override
    public void addArtifactChange(Integration integration, ArtifactEvent event, ArtifactChange change) {
        // Trackers are called in the set's iteration order. An exception thrown by one propagates
        // out of forEach, and the remaining trackers are not called.
        artifactChangeTrackers.forEach(tracker -> tracker.trackArtifactChange(integration, event, change));
    }

}

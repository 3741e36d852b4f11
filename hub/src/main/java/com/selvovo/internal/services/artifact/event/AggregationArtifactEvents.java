/*
 * Reads an integration's stored events for one artifact and returns the events whose storage entry
 * is not a stopped delta event. The public predicate lets other code apply the same eligibility
 * rule directly to storage entries.
 */
package com.selvovo.internal.services.artifact.event;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifactevent.ArtifactDeltaEvent;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactEvents;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageService;
import com.selvovo.hub.integration.Integration;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Lists the stored artifact events of an integration, leaving out {@link ArtifactDeltaEvent}s that have been stopped
 * by being scheduled at the maximum schedule time.
 */
public class AggregationArtifactEvents implements ArtifactEvents {

    public static Predicate<ArtifactEventStorageEntry> aggregationEligiblePredicate() {
        return stoppedDeltaEvent().negate();
    }

    private static Predicate<ArtifactEventStorageEntry> stoppedDeltaEvent() {
        // Only delta events can count as stopped. An event of any other type is kept even when its
        // entry has the maximum schedule time.
        return entry -> entry.getArtifactEvent() instanceof ArtifactDeltaEvent && entry.hasMaxScheduleTime();
    }

    private final ArtifactEventStorageService storageService;
    private final Integration integration;

    public AggregationArtifactEvents(ArtifactEventStorageService storageService, Integration integration) {
        this.storageService = checkNotNull(storageService);
        this.integration = checkNotNull(integration);
    }

    @Override
    public List<ArtifactEvent> list(ArtifactHandle handle) {
        checkNotNull(handle, "Must provide a handle");
        List<ArtifactEventStorageEntry> entries = storageService.list(integration, handle);
        // Keeps the order returned by storage and unwraps each entry to its event. An empty entry
        // list gives an empty result.
        return entries.stream().filter(aggregationEligiblePredicate()).map(entry -> entry.getArtifactEvent())
                .collect(Collectors.toList());
    }
}

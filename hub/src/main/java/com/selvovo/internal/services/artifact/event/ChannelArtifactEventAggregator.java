/*
 * Applies a subscriber's own aggregation logic to the stored events of a single integration. If
 * the subscriber is an ArtifactEventAggregator, it receives the integration's stored events and
 * the new entry's event. A non-empty aggregation then causes three steps in order: the original
 * events and their application errors are deleted, replacement events are stored with their
 * errors, and the remaining eligible events for the entry's artifact handle are rescheduled with
 * priority. aggregate returns true only when an aggregation was applied, and false when nothing in
 * storage changed.
 */
package com.selvovo.internal.services.artifact.event;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Predicates;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactEventAggregation;
import com.selvovo.hub.artifactevent.ArtifactEventAggregator;
import com.selvovo.hub.artifactevent.ArtifactEventSubscriber;
import com.selvovo.hub.artifactevent.ArtifactEvents;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageService;
import com.selvovo.hub.error.ApplicationErrorPredicates;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.internal.services.error.ApplicationErrorType;
import com.selvovo.services.artifact.event.ArtifactEventApplicationErrorPredicates;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ChannelArtifactEventAggregator {

    private final Logger logger = LoggerFactory.getLogger(ChannelArtifactEventAggregator.class);

    private final Integration integration;
    private final ArtifactEventSubscriber subscriber;
    private final ArtifactEventStorageService artifactEventStorageService;
    private final ApplicationErrorService errorService;
    private final ArtifactEventScheduler eventScheduler;

    ChannelArtifactEventAggregator(Integration integration, ArtifactEventSubscriber subscriber,
            ArtifactEventScheduler eventScheduler, ArtifactEventStorageService artifactEventStorageService,
            ApplicationErrorService errorService) {
        // Only integration and subscriber are null-checked here; the service collaborators are
        // stored as given.
        this.integration = checkNotNull(integration);
        this.subscriber = checkNotNull(subscriber);
        this.errorService = errorService;
        this.eventScheduler = eventScheduler;
        this.artifactEventStorageService = artifactEventStorageService;
    }

    public boolean aggregate(ArtifactEventStorageEntry eventEntry) {
        // Subscribers that cannot aggregate leave storage untouched, and the caller gets false.
        if (subscriber instanceof ArtifactEventAggregator) {
            return aggregate(eventEntry, (ArtifactEventAggregator) subscriber);
        } else {
            return false;
        }
    }

    private boolean aggregate(ArtifactEventStorageEntry eventEntry, ArtifactEventAggregator aggregator) {
        // A fresh view is built on every call, so the aggregator sees the storage as it is at that
        // moment.
        ArtifactEvents channelArtifactEvents = new AggregationArtifactEvents(artifactEventStorageService, integration);
        ArtifactEventAggregation aggregation = aggregator.aggregate(channelArtifactEvents,
                eventEntry.getArtifactEvent());
        if (!aggregation.isEmpty()) {
            logger.trace("Applying aggregation on channel {}: {}", integration.getId(), aggregation);
            removeOriginalEventsAndErrors(aggregation);
            addReplacementEvents(aggregation, integration);

            // Rescheduling happens only when the triggering event carries an artifact handle; an
            // event without one still returns true.
            eventEntry.getArtifactEvent().getArtifactHandle().ifPresent(this::prioritizeRemainingEvents);

            return true;
        } else {
            return false;
        }
    }

    private void prioritizeRemainingEvents(ArtifactHandle handle) {
        List<ArtifactEventStorageEntry> entries = artifactEventStorageService.list(integration, handle);
        // An entry is rescheduled only if it is eligible for aggregation and is not stuck on an
        // artifact creation error.
        entries.stream().filter(AggregationArtifactEvents.aggregationEligiblePredicate())
                .filter(Predicates.not(this::hasStoppedCreationError))
                .forEach(eventScheduler::scheduleEventPrioritized);
    }

    /**
     * Both conditions must hold: the entry has reached its maximum schedule time and its error is
     * an ARTIFACT_CREATION_ERROR. An entry with that error but time still left is still
     * rescheduled.
     */
    private boolean hasStoppedCreationError(ArtifactEventStorageEntry entry) {
        return entry.hasMaxScheduleTime() && entry.getError()
                .filter(ApplicationErrorPredicates
                        .matchesErrorType(ApplicationErrorType.ARTIFACT_CREATION_ERROR)).isPresent();
    }

    private void addReplacementEvents(ArtifactEventAggregation aggregation, Integration integration) {
        // For each replacement, the event is stored, read back by its id, and then updated through
        // a copy of the stored entry that carries the replacement's error.
        aggregation.getReplacementEvents().forEach(event -> {
            // add for scheduling
            artifactEventStorageService.add(integration, event.getEvent());
            ArtifactEventStorageEntry artifactEventStorageEntry = artifactEventStorageService
                    .retrieve(event.getEvent().getId());
            // add error for replacement event
            artifactEventStorageService
                    .update(artifactEventStorageEntry.copy().error(event.getError()).create());
        });
    }

    private void removeOriginalEventsAndErrors(ArtifactEventAggregation aggregation) {

        // Deletes each original event by its id.
        aggregation.getOriginalEvents().stream().map(ArtifactEvent::getId)
                .forEach(artifactEventStorageService::remove);

        // The same ids, collected into a set, select every application error whose participant
        // context points at one of the removed events.
        Set<String> eventOriginalEventIds = aggregation.getOriginalEvents().stream().map(ArtifactEvent::getId)
                .collect(Collectors.toSet());
        errorService.removeApplicationErrors(
                ArtifactEventApplicationErrorPredicates.hasArtifactEventParticipantContext(eventOriginalEventIds));

    }

}

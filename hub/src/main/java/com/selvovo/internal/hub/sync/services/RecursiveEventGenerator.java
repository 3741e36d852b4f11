/*
 * Republishes a change event for an artifact after an update when post-synchronization storage is
 * enabled, so the update itself passes through synchronization again. Each republished event
 * carries the triggering event's recursion count plus one, and publishing stops once that count
 * would exceed the cap. An event is also skipped when comparing the updated logical artifact with
 * the stored one finds no changed logical field. The event gets a hub context and the partition
 * resolved for the artifact, and is sent on the integration's channel.
 */
package com.selvovo.internal.hub.sync.services;

import com.selvovo.artifacts.Artifact;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifactevent.ArtifactChangeEvent;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactEventBus;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.CollectionArtifact;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionArtifactService;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.internal.hub.sync.IntegrationBehaviourOverrideConfiguration;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class RecursiveEventGenerator {
    // Upper bound on how many recursive change events may be chained.
    private static final int MAX_RECURSIVE_EVENT_COUNT = 15;

    private final ArtifactStorageService artifactStorageService;
    private final ArtifactChangeComputer artifactChangeComputer;
    private final ArtifactEventBus artifactEventBus;
    private final RepositoryCollectionArtifactService repositoryCollectionArtifactService;
    private final HubContextService hubContextService;

    @Inject
    RecursiveEventGenerator(ArtifactStorageService artifactStorageService,
            ArtifactChangeComputer artifactChangeComputer, ArtifactEventBus artifactEventBus,
            RepositoryCollectionArtifactService repositoryCollectionArtifactService,
            HubContextService hubContextService) {
        this.artifactStorageService = artifactStorageService;
        this.artifactChangeComputer = artifactChangeComputer;
        this.artifactEventBus = artifactEventBus;
        this.repositoryCollectionArtifactService = repositoryCollectionArtifactService;
        this.hubContextService = hubContextService;
    }

    /**
     * Entry point after an artifact update. It publishes at most one event, and nothing at all
     * when any condition in shouldGenerateEvent fails.
     */
    void generateAndPublishRecursiveEventAfterUpdate(ArtifactEvent event, Integration integration,
            RepositoryCollection collection, Artifact updatedArtifact, LogicalArtifact updatedLogicalArtifact,
            CollectionArtifact collectionArtifact) {
        if (shouldGenerateEvent(event, integration, collection, updatedArtifact, updatedLogicalArtifact,
                collectionArtifact)) {
            ArtifactEvent recursiveEvent = generateRecusiveChangeEvent(event, integration, collection, updatedArtifact);
            artifactEventBus.getChannel(integration).publish(recursiveEvent);
        }
    }

    /**
     * The conditions short-circuit in order, so the storage lookup and change computation in
     * artifactHasChangedFields run only when the override is set and the count is within the cap.
     * The count tested is the one the new event would carry: an incoming change event at 14 gives
     * 15 and is republished, while one at 15 gives 16 and stops, so published counts stay between
     * 1 and 15.
     */
    private boolean shouldGenerateEvent(ArtifactEvent event, Integration integration, RepositoryCollection collection,
            Artifact updatedArtifact, LogicalArtifact updatedLogicalArtifact, CollectionArtifact collectionArtifact) {

        // Only applies when post-synchronization artifact storage is enabled
        return integration.getBehaviourOverrides()
                .contains(IntegrationBehaviourOverrideConfiguration.POST_SYNCHRONIZATION_ARTIFACT_STORAGE)
                // If we're potentially in recursive land, don't go beyond MAX_RECURSIVE_EVENT_COUNT
                && (computeRecursiveEventCount(event) <= MAX_RECURSIVE_EVENT_COUNT)
                // If no logical field has actually changed, don't bother.
                && artifactHasChangedFields(integration, collection, updatedArtifact, updatedLogicalArtifact,
                        collectionArtifact);
    }

    private boolean artifactHasChangedFields(Integration integration, RepositoryCollection collection,
            Artifact updatedArtifact, LogicalArtifact updatedLogicalArtifact, CollectionArtifact collectionArtifact) {
        // The stored logical artifact may be absent. The Optional is passed on as is, leaving
        // computeChange to compare against no previous state.
        Optional<LogicalArtifact> previousLogicalArtifact = artifactStorageService
                .retrieveLogicalArtifact(integration, updatedArtifact.toHandle());
        return !artifactChangeComputer
                .computeChange(integration, collection, updatedArtifact, updatedLogicalArtifact, previousLogicalArtifact,
                        collectionArtifact)
                .getChangedLogicalFields().isEmpty();
    }

    /**
     * Builds the event's source context from the partition the artifact resolves to in the
     * collection. The event is stamped with the same count that shouldGenerateEvent checked
     * against the cap.
     */
    private ArtifactChangeEvent generateRecusiveChangeEvent(ArtifactEvent event, Integration integration,
            RepositoryCollection collection, Artifact updatedArtifact) {
        CollectionPartition partition = repositoryCollectionArtifactService.resolvePartition(collection,
                updatedArtifact);
        HubContext sourceContext = hubContextService.create(integration,
                updatedArtifact, collection, partition);
        int recursiveEventCount = computeRecursiveEventCount(event);

        return ArtifactEvent.createRecursiveChangeEvent(sourceContext,
                updatedArtifact.toHandle(), collection.getId(), partition.getId(),
                recursiveEventCount);
    }

    // Change events carry a recursion count to increment; any other event starts at one.
    private int computeRecursiveEventCount(ArtifactEvent event) {
        if (event instanceof ArtifactChangeEvent) {
            // Example: a triggering change event with count 3 yields 4, while the first event
            // after a non-change event gets 1.
            return ((ArtifactChangeEvent) event).getRecursiveEventCount() + 1;
        } else {
            return 1;
        }
    }
}

/*
 * Base for the handlers that apply integration events. Subclasses must handle change and new
 * events, may override delta and remove handling, and call the protected helpers to route, filter
 * and record each event. getRouteTarget works out where an artifact goes and records that route
 * endpoint. It then pushes the target partition and its collection into the executor's participant
 * context through expandContext. The flow-enablement, filter and field-flow helpers decide whether
 * and how an artifact moves, and the tracking helpers pass changes, persons, joint artifacts and
 * observer notifications to their services. The only fields are injected services, so every call
 * gets its event data as arguments.
 */
package com.selvovo.services.integration;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.Entity;
import com.selvovo.hub.artifactevent.ArtifactChange;
import com.selvovo.hub.artifactevent.ArtifactChangeEvent;
import com.selvovo.hub.artifactevent.ArtifactDeltaEvent;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactNewEvent;
import com.selvovo.hub.artifactevent.ArtifactRemoveEvent;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionArtifactAndModelMappingService;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionArtifactService;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.executor.HubExecutorContextService;
import com.selvovo.hub.integration.ArtifactFlowDirectionality;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.FieldFlowService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.route.RouteTarget;
import com.selvovo.hub.joint.artifacts.JointArtifactTracker;
import com.selvovo.hub.person.PersonTrackingService;
import com.selvovo.hub.repository.exception.InvalidArtifactEventException;
import com.selvovo.hub.route.EventProcessingRouteEndpointTracker;
import com.selvovo.services.artifact.event.ArtifactChangeTrackingService;
import com.selvovo.services.license.IntegrationArtifactObserverExecutor;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

/**
 * All integrations mechanism feed here. We know where the events came from, we have looked up the Integration,
 * we have decided what to do, however the details of the write off of that decision are here.
 */
public abstract class IntegrationSink {

    @Inject
    private HubExecutorContextService executorContextService;

    @Inject
    private HubContextService contextService;

    @Inject
    private FieldFlowService fieldFlowService;

    @Inject
    private RouteTargetService routeTargetService;

    @Inject
    private RepositoryCollectionService repositoryCollectionService;

    @Inject
    private CollectionPartitionService collectionPartitionService;

    @Inject
    private ArtifactChangeTrackingService artifactChangeTrackingService;

    @Inject
    private PersonTrackingService personTrackingService;

    @Inject
    private RepositoryCollectionArtifactService repositoryCollectionArtifactService;

    @Inject
    private RepositoryCollectionArtifactAndModelMappingService mappingModelService;

    @Inject
    private FilteredArtifactEventLogger filteredArtifactEventLogger;

    @Inject
    private JointArtifactTracker jointArtifactTracker;

    @Inject
    private EventProcessingRouteEndpointTracker eventProcessingRouteEndpointTracker;

    @Inject
    private IntegrationArtifactObserverExecutor integrationArtifactObserverExecutor;

    /**
     * Subclasses must supply change and new event handling; each receives the integration already
     * looked up for the event.
     */
    public abstract void handleArtifactChanged(Integration integration, ArtifactChangeEvent acte);

    public abstract void handleArtifactNew(Integration integration, ArtifactNewEvent ane);

    /**
     * Delta events here and remove events below are ignored by default; a subclass opts in by
     * overriding.
     */
    public void handleArtifactDelta(Integration integration, ArtifactDeltaEvent ade) {
    };

    public void handleArtifactRemoved(Integration integration, ArtifactRemoveEvent arm) {
    }

    /**
     * Wraps the given objects in a hub context and merges it into the executor's participant
     * context, so anything later reading that context sees them; getRouteTarget uses this for the
     * target partition and collection.
     */
    protected void expandContext(Object... contextObjects) {
        executorContextService.expandParticipantContext(contextService.create(contextObjects));
    }

    protected void trackArtifactChange(Integration integration, ArtifactEvent artifactEvent,
            ArtifactChange artifactChange) {
        artifactChangeTrackingService.addArtifactChange(integration, artifactEvent, artifactChange);
    }

    /**
     * The person mapping comes from the collection's model mapping; the partition is the one
     * passed in or, failing that, one resolved from the source artifact.
     */
    protected void trackPersons(Artifact source, Integration integration, RepositoryCollection collection,
            Optional<CollectionPartition> collectionPartition) {
        personTrackingService.addAllPersons(source, integration, mappingModelService.getMappingToModel(collection),
                resolvePartition(collectionPartition, collection, source));
    }

    /**
     * Finds the collection by scanning every listed collection for a matching id. If none matches,
     * both the mapping and the partition passed on are empty, even when a partition was supplied,
     * because the partition is derived through the collection Optional.
     */
    protected void trackPersons(Artifact source, Integration integration, String collectionId,
            Optional<CollectionPartition> collectionPartition) {
        Optional<RepositoryCollection> collection = repositoryCollectionService.list().stream()
                .filter(c -> c.getId().equals(collectionId)).findAny();
        personTrackingService.addAllPersons(source, integration,
                collection.flatMap(mappingModelService::getMappingToModel),
                collection.flatMap(c -> resolvePartition(collectionPartition, c, source)));
    }

    /**
     * Returns the supplied partition when present, otherwise asks the collection artifact service;
     * any exception from that lookup becomes an empty result, so person tracking still runs
     * without a partition.
     */
    private Optional<CollectionPartition> resolvePartition(Optional<CollectionPartition> collectionPartition,
            RepositoryCollection collection, Artifact source) {
        if (collectionPartition.isPresent()) {
            return collectionPartition;
        }

        try {
            return Optional.of(repositoryCollectionArtifactService.resolvePartition(collection, source));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    /**
     * An artifact passes when filters are off for this context or when no filter predicate is set;
     * only a present predicate with filters on can exclude it.
     */
    protected boolean isArtifactIncludedByFilter(LogicalArtifact artifact, ArtifactFilterContext filterContext) {
        if (shouldFiltersBeApplied(filterContext)) {
            return (boolean) filterContext.getFilterPredicate()
                    .map(predicate -> predicate.test(artifact))
                    .orElse(true);
        }

        return true;
    }

    protected boolean shouldFiltersBeApplied(ArtifactFilterContext filterContext) {
        return filterContext.shouldFiltersBeApplied();
    }

    /**
     * Example: pairs A->B and B->A, event from A. Exactly one pair matches; if it has a routing,
     * its areArtifactsFlowing decides. Without a routing, a bidirectional style returns true, and
     * any other style returns true only when A is among the left collection ids. An event from C
     * matches no pair and goes straight to the style check.
     */
    protected boolean isArtifactCreationFlowEnabled(Integration integration, ArtifactEvent event) {
        // See if any collection pairs can be found which have a routing whose source matches the source of the current event

        String sourceCollectionId = event.getCollectionId();

        List<CollectionPair> collectionPairs = integration.getCollectionPairs()
                .stream()
                .filter(p -> p.getSourceCollectionId().equals(sourceCollectionId))
                .collect(Collectors.toList());

        // Two or more pairs with the same source collection throw IllegalStateException, since the
        // routing to use would be ambiguous.
        Preconditions.checkState(collectionPairs.size() < 2, "Found multiple collection pairs for one source collection");

        if (collectionPairs.size() == 1 && collectionPairs.get(0).getRouting().isPresent()) {
            // If we found a collection pair, then use the routing-based check to determine flow enablement:

            return collectionPairs.get(0).getRouting().get().areArtifactsFlowing();
        }

        // No collection pair with a routing was found - use the IntegrationStyle-based check:

        ArtifactFlowDirectionality styleFlowDirectionality =
                Preconditions.checkNotNull(integration.getIntegrationStyle()).getArtifactFlowDirectionality();

        if (ArtifactFlowDirectionality.BIDIRECTIONAL.equals(styleFlowDirectionality)) {
            return true;
        }

        return integration.getLeftCollectionIds().contains(event.getCollectionId());
    }

    /**
     * A null pair throws NullPointerException at once; otherwise the service's default field flow
     * for the pair is wrapped as an EntityFieldFlow.
     */
    protected EntityFieldFlow getDefaultFieldFlow(CollectionPair collectionPair) {
        Preconditions.checkNotNull(collectionPair, "Must provide a collectionPair");
        return EntityFieldFlow.create(fieldFlowService.getDefaultFieldFlow(collectionPair));
    }

    /**
     * Order matters: the route target is looked up and recorded with the endpoint tracker before
     * anything can throw, then its partition and the enclosing or fallback target collection are
     * added to the participant context. An empty route target still gets the collection fallback.
     */
    protected Optional<RouteTarget> getRouteTarget(Integration integration, ArtifactEvent artifactEvent,
            LogicalArtifact logicalArtifact, Optional<Artifact> sourceArtifact) {
        Optional<RouteTarget> rt = routeTargetService
                .getRouteTarget(artifactEvent, sourceArtifact, integration, logicalArtifact);

        // tracking: before the exception can propagate
        eventProcessingRouteEndpointTracker.trackRouteTarget(logicalArtifact, rt);

        // A NotFoundException from the lookups below is rethrown as InvalidArtifactEventException
        // whose message names the route target's partition id, keeping the original as cause.
        try {
            Optional<CollectionPartition> targetCollectionPartition = rt
                    .map(this::getTargetCollectionPartition);
            addTargetCollectionPartitionToContext(targetCollectionPartition);
            addTargetCollectionToContext(integration, artifactEvent, targetCollectionPartition);
            return rt;
        } catch (NotFoundException e) {
            throw new InvalidArtifactEventException(
                    MessageFormat.format("Target collection partition {0} no longer exists",
                            rt.get().getCollectionPartitionId()),
                    e);
        }
    }

    protected CollectionPartition getTargetCollectionPartition(RouteTarget routeTarget) {
        return collectionPartitionService.retrieve(routeTarget.getCollectionPartitionId());
    }

    /**
     * The filter context gets the event's source collection id, the given target id and flow type,
     * and a source partition id taken from the event or, if absent, resolved from the source
     * artifact.
     */
    protected ArtifactFilterContext createArtifactFilterContext(Integration integration, ArtifactEvent artifactEvent,
            String targetCollectionId, Optional<Artifact> sourceArtifact, EntityFlowType entityFlowType) {

        return new ArtifactFilterContext(integration, artifactEvent.getCollectionId(), targetCollectionId,
                entityFlowType, computeSourcePartitionId(artifactEvent, sourceArtifact));
    }

    protected void logArtifactEventFiltered(ArtifactEvent artifactEvent, Integration integration) {
        filteredArtifactEventLogger.logArtifactEventFiltered(artifactEvent, integration);
    }

    protected void trackJointArtifacts(Integration integration, RepositoryCollection repositoryCollection,
            Artifact artifact) {
        jointArtifactTracker.trackJointArtifacts(integration, repositoryCollection, artifact);
    }

    protected void notifyArtifactObserverArtifactProcessedWithChanges(Entity source, Artifact target) {
        integrationArtifactObserverExecutor.artifactProcessedWithChanges(source, target);
    }

    private void addTargetCollectionPartitionToContext(Optional<CollectionPartition> targetCollectionPartition) {
        if (targetCollectionPartition.isPresent()) {
            expandContext(targetCollectionPartition.get());
        }
    }

    /**
     * With a partition, the context gets the collection enclosing it, and the checked lookup
     * throws if that collection can't be found; without one, it gets the target of the matching
     * collection pair, if there is exactly one.
     */
    private void addTargetCollectionToContext(Integration integration, ArtifactEvent artifactEvent,
            Optional<CollectionPartition> targetCollectionPartition) {

        if (targetCollectionPartition.isPresent()) {
            // we have a resolved effective collection specific to the issue (partition)
            expandContext(repositoryCollectionService.findEnclosingCollectionChecked(targetCollectionPartition.get()
                    .getId()));
        } else {
            // no partition resolved: fall back to the single target collection of the matching collection pair
            Optional<RepositoryCollection> targetCollection = findTargetCollection(integration, artifactEvent);

            if (targetCollection.isPresent()) {
                expandContext(targetCollection.get());
            }
        }
    }

    /**
     * Collects the target ids of every pair whose source is the event's collection. Only exactly
     * one match resolves a collection; zero or several return empty and leave the context
     * unchanged.
     */
    private Optional<RepositoryCollection> findTargetCollection(Integration integration, ArtifactEvent artifactEvent) {
        List<String> targetCollectionIds = integration.getCollectionPairs()
                .stream()
                .filter(cp -> cp.getSourceCollectionId().equals(artifactEvent.getCollectionId()))
                .map(cp -> cp.getTargetCollectionId())
                .collect(Collectors.toList());

        if (targetCollectionIds.size() == 1) {
            return Optional.of(repositoryCollectionService.retrieve(targetCollectionIds.get(0)));
        }

        return Optional.empty();
    }

    /**
     * Prefers the partition id carried by the event. If the event has none but a source artifact
     * is given, the partition is resolved within the event's source collection, and unlike
     * resolvePartition, failures here propagate. With neither, the result is empty.
     */
    private Optional<String> computeSourcePartitionId(ArtifactEvent artifactEvent, Optional<Artifact> sourceArtifact) {
        Optional<String> sourcePartitionId = artifactEvent.getCollectionPartitionId();

        if (!sourcePartitionId.isPresent() && sourceArtifact.isPresent()) {
            CollectionPartition sourcePartition = repositoryCollectionArtifactService.resolvePartition(
                    repositoryCollectionService.retrieve(artifactEvent.getCollectionId()),
                    sourceArtifact.get());
            sourcePartitionId = Optional.of(sourcePartition.getId());
        }

        return sourcePartitionId;
    }
}

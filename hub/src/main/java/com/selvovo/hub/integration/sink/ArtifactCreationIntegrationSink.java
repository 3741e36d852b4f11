/*
 * Turns a new-artifact event into a newly created artifact in a routed target partition, and
 * ignores change events. processEvent derives the logical artifact from the event, resolves its
 * route, applies the integration's CREATE filter, and then creates the artifact. Creation uses the
 * first mapping of the collection that encloses the target partition, with sub-entities removed,
 * and the default field flow of the source/target pair. The created artifact is taken from the
 * result's deltas, or read back from the repository if no delta holds it. It is then recorded as a
 * creation change, reported to the artifact observer and used for person tracking. createArtifact
 * shares the retry context with its caller: it stops further retries in every case except a
 * retryable ArtifactCreationException.
 */
package com.selvovo.hub.integration.sink;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.CreatableEntity;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.hub.artifactevent.ArtifactChangeEvent;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactNewEvent;
import com.selvovo.hub.artifactevent.LogicalArtifactProvider;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.CollectionPartitionArtifactService;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.route.RouteTarget;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.services.artifact.event.ArtifactChangeService;
import com.selvovo.services.collection.ArtifactCreationResult;
import com.selvovo.services.collection.ArtifactCreationService;
import com.selvovo.services.exceptions.ArtifactCreationException;
import com.selvovo.services.executor.RetryableContextService;
import com.selvovo.services.integration.ArtifactFilterContext;
import com.selvovo.services.integration.EntityFieldFlow;
import com.selvovo.services.integration.EntityFlowType;
import com.selvovo.services.integration.IntegrationSink;

import java.util.Optional;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes the Spring container hand out a new instance on each lookup rather than
 * one shared singleton.
 */
@Component
@Scope("prototype")
public class ArtifactCreationIntegrationSink extends IntegrationSink {
    private final Logger logger = LoggerFactory.getLogger(ArtifactCreationIntegrationSink.class);
    private final LogicalArtifactProvider logicalArtifactProvider;
    /**
     * Performs the actual creation in the target partition; it is the only place where
     * createArtifact can raise an ArtifactCreationException.
     */
    private final ArtifactCreationService collectionPartitionArtifactCreationService;
    private final CollectionPartitionArtifactService collectionPartitionArtifactService;
    private final ArtifactAndModelMappingService artifactEntityMappingModelService;
    private final RepositoryCollectionService repositoryCollectionService;
    private final ArtifactChangeService artifactChangeService;
    /**
     * Shared retry context; createArtifact marks it not retryable unless the failure was a
     * retryable creation exception.
     */
    private final RetryableContextService retryableContextService;
    private final ArtifactServiceLocator artifactServiceLocator;

    /**
     * Constructor injection supplies all eight collaborators, so the final fields are set exactly
     * once.
     */
    @Inject
    ArtifactCreationIntegrationSink(LogicalArtifactProvider logicalArtifactProvider,
            CollectionPartitionArtifactService collectionPartitionArtifactService,
            ArtifactCreationService collectionPartitionArtifactCreationService,
            ArtifactAndModelMappingService artifactEntityMappingModelService,
            RepositoryCollectionService repositoryCollectionService, ArtifactChangeService artifactChangeService,
            RetryableContextService retryableContextService, ArtifactServiceLocator artifactServiceLocator) {
        this.logicalArtifactProvider = logicalArtifactProvider;
        this.collectionPartitionArtifactService = collectionPartitionArtifactService;
        this.collectionPartitionArtifactCreationService = collectionPartitionArtifactCreationService;
        this.artifactEntityMappingModelService = artifactEntityMappingModelService;
        this.repositoryCollectionService = repositoryCollectionService;
        this.artifactChangeService = artifactChangeService;
        this.retryableContextService = retryableContextService;
        this.artifactServiceLocator = artifactServiceLocator;
    }

    /**
     * Change events are deliberately ignored: this sink only creates artifacts and never updates
     * existing ones.
     */
    @Override
    public void handleArtifactChanged(Integration integration, ArtifactChangeEvent event) {
        // do nothing
    }

    @Override
    public void handleArtifactNew(Integration integration, ArtifactNewEvent event) {
        processEvent(integration, event);
    }

    /**
     * Steps run in a fixed order: joint tracking, routing, filtering, creation, change tracking,
     * observer notification and person tracking; an early return at routing or filtering skips
     * everything after it except the joint tracking.
     */
    void processEvent(Integration integration, ArtifactEvent event) {
        LogicalArtifactProvider.LogicalArtifactWithSource logicalArtifactWithSource = logicalArtifactProvider
                .computeLogicalArtifactFromEvent(integration, event);
        // Joint artifacts are tracked against the event's source collection before routing, so
        // this happens even when the event is later dropped for a missing route or a filter.
        logicalArtifactWithSource.getSourceArtifact()
                .ifPresent(artifact -> trackJointArtifacts(integration, repositoryCollectionService.retrieve(event
                        .getCollectionId()), artifact));
        LogicalArtifact logicalArtifact = logicalArtifactWithSource.getLogicalArtifact();

        // A missing route is not an error: the event is logged at info level and dropped without
        // creating anything.
        Optional<RouteTarget> routeTarget = getRouteTarget(integration, event, logicalArtifact, Optional.empty());
        if (!routeTarget.isPresent()) {
            logger.info("Artifact event {} cannot be processed; route no longer exists for source", event);
            return;
        }

        CollectionPartition targetPartition = getTargetCollectionPartition(routeTarget.get());

        // The filter context is keyed by the collection that encloses the target partition, and
        // the CREATE flow type selects the create-side filter rules.
        ArtifactFilterContext artifactFilterContext = createArtifactFilterContext(integration, event,
                repositoryCollectionService.findEnclosingCollectionChecked(targetPartition.getId()).getId(),
                logicalArtifactWithSource.getSourceArtifact(), EntityFlowType.CREATE);
        // A rejected event is logged at trace level, recorded through logArtifactEventFiltered and
        // then dropped.
        if (!isArtifactIncludedByFilter(logicalArtifact, artifactFilterContext)) {
            logger.trace("Filtered event {} from integration", event);
            logArtifactEventFiltered(event, integration);
            return;
        }

        RepositoryCollection targetCollection = repositoryCollectionService.findEnclosingCollectionChecked(targetPartition
                .getId());
        // The pair between the event's source collection and the target collection supplies the
        // default field flow for creation.
        CollectionPair pair = integration.getPair(event.getCollectionId(), targetCollection.getId());

        // Sub-entities are removed from the mapping, so only the top-level artifact is created
        // here.
        ArtifactAndModelMapping effectiveMapping = getMappingToTargetCollection(targetCollection).withoutSubEntities();
        ArtifactCreationResult creationResult = createArtifact(
                routeTarget.get(),
                logicalArtifact,
                effectiveMapping,
                getDefaultFieldFlow(pair),
                integration,
                event);

        // The partition id from the route is used if the artifact has to be read back from the
        // repository.
        Artifact createdArtifact = getCreatedArtifact(creationResult, routeTarget.get().getCollectionPartitionId(),
                integration);

        // record the change using the newly created artifact
        trackArtifactChange(
                integration,
                event,
                artifactChangeService.createCreationChange(
                        Optional.empty(),
                        createdArtifact,
                        creationResult.getArtifactDeltas()));

        // The observer is notified only after the creation change has been recorded.
        notifyArtifactObserverArtifactProcessedWithChanges(logicalArtifact, createdArtifact);

        // Person tracking is given the target partition, unlike the update path, which passes
        // none.
        trackPersons(createdArtifact, integration, targetCollection, Optional.of(targetPartition));

        logger.info("Created artifact {} for Integration {}", creationResult.getArtifactHandle().getDisplayString(),
                integration.getId());
    }

    /**
     * An empty list is passed as the creation service's third argument. Example: if the call
     * succeeds, the flag stays false and the finally block sets the context not retryable. If it
     * throws a retryable ArtifactCreationException, the flag becomes true, the exception is
     * rethrown and retries stay allowed. Any other exception, including an unchecked one, leaves
     * the flag false and stops retries.
     */
    private ArtifactCreationResult createArtifact(
            RouteTarget routeTarget,
            LogicalArtifact logicalArtifact,
            ArtifactAndModelMapping effectiveMapping,
            EntityFieldFlow fieldFlow,
            Integration integration,
            ArtifactEvent event) {
        boolean retryableException = false;
        try {
            return collectionPartitionArtifactCreationService.createArtifact(
                    routeTarget,
                    logicalArtifact,
                    ImmutableList.of(),
                    effectiveMapping,
                    fieldFlow,
                    integration,
                    event);
        } catch (ArtifactCreationException e) {
            // The flag must be set before the rethrow so that the finally block sees it.
            retryableException = e.isRetryable();
            throw e;
        } finally {
            if (!retryableException) {
                // stops further retries in our retryableContextService
                retryableContextService.setNotRetryable();
            }
        }
    }

    /**
     * Search for the created entity in {@code creationResult}'s deltas, falling back to retrieving it from the
     * repository if none of the deltas holds it.
     */
    private Artifact getCreatedArtifact(
            ArtifactCreationResult creationResult,
            String collectionPartitionId,
            Integration integration) {
        // Picks any delta whose artifact reports itself as created; if several deltas qualify,
        // which one is returned is not specified.
        Optional<Artifact> lastCreatedDeltaArtifact = creationResult.getArtifactDeltas().stream()
                .map(ArtifactDelta::toArtifact)
                .filter(CreatableEntity::isCreated).findAny();
        if (lastCreatedDeltaArtifact.isPresent()) {
            return lastCreatedDeltaArtifact.get();
        } else {
            return retrieveArtifactFromRepository(creationResult, collectionPartitionId, integration);
        }
    }

    /**
     * Reading through the integration comes first, so the artifact is returned with mapped, routed
     * and standard fields, with no extra standard fields requested.
     */
    private Artifact retrieveArtifactFromRepository(
            ArtifactCreationResult creationResult,
            String collectionPartitionId,
            Integration integration) {
        ArtifactHandle handle = creationResult.getArtifactHandle();
        try {
            return collectionPartitionArtifactService.retrieveArtifactIncludingMappedRoutedAndStandardFields(handle,
                    collectionPartitionId, integration, new StandardField[] {}).getSourceArtifact();
        } catch (Exception e) {
            // trap all exceptions; if accessing the artifact through an integration is not possible, fall back to
            // something more direct.
            return artifactServiceLocator.getArtifactService(handle.getRepositoryHandle()).retrieveArtifact(handle);
        }
    }

    /**
     * Only the first mapping id of the collection is used; an empty id list makes List.get(0)
     * throw IndexOutOfBoundsException.
     */
    private ArtifactAndModelMapping getMappingToTargetCollection(RepositoryCollection targetCollection) {
        String mappingId = targetCollection.getMappingFromModelIds().get(0);
        return artifactEntityMappingModelService.retrieve(mappingId);
    }
}

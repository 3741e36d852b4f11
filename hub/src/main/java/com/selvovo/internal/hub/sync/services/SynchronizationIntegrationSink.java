/*
 * Routes synchronization events (new, changed, observed, delta and removed) from a source
 * collection to the target collection paired with it in the integration. Each handler takes the
 * source handle from the event and asks the association service for a target twin. With no twin,
 * it may create one: this happens under a creation lock and passes through filtering, routing and
 * a test-artifact check. With a twin, it locks source then target and propagates changes, with
 * delta events going to a separate propagator. createFilteredContext is the shared gate: it
 * applies the integration filter and the routing filter, and it adds or clears the
 * NOT_IN_INTEGRATION flag. When a source is removed or filtered out, twinless updates may run, and
 * their bookkeeping is deferred until after the transaction.
 */
package com.selvovo.internal.hub.sync.services;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.hub.artifact.ArtifactRevisionStorageService;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifact.ProcessFlag;
import com.selvovo.hub.artifact.StoredArtifact;
import com.selvovo.hub.artifactevent.ArtifactChange;
import com.selvovo.hub.artifactevent.ArtifactChangeEvent;
import com.selvovo.hub.artifactevent.ArtifactDeltaEvent;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactNewEvent;
import com.selvovo.hub.artifactevent.ArtifactObserveEvent;
import com.selvovo.hub.artifactevent.ArtifactRemoveEvent;
import com.selvovo.hub.artifactevent.LazyLogicalArtifact;
import com.selvovo.hub.artifactevent.LogicalArtifactProvider;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.CollectionArtifact;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.integration.TwinlessUpdate;
import com.selvovo.hub.integration.filter.ArtifactFilterPredicate;
import com.selvovo.hub.integration.filter.ArtifactFilterPredicateInspector;
import com.selvovo.hub.integration.route.RouteTarget;
import com.selvovo.hub.repository.artifact.ArtifactProvider;
import com.selvovo.hub.repository.exception.InvalidArtifactEventException;
import com.selvovo.hub.state.transfer.imports.MissingStoredArtifactStrategyStorageService;
import com.selvovo.hub.transaction.TransactionService;
import com.selvovo.hub.transaction.TransactionalExecutor;
import com.selvovo.internal.hub.sync.storage.MissingStoredArtifactUpdater;
import com.selvovo.internal.hub.sync.storage.SynchronizationArtifactStorageService;
import com.selvovo.internal.hub.sync.testmanagement.TestArtifactCreationFilterService;
import com.selvovo.internal.hub.sync.twinless.SynchronizationTwinlessUpdateService;
import com.selvovo.internal.hub.sync.twinless.TwinlessUpdateResult;
import com.selvovo.services.artifact.event.ArtifactChangeService;
import com.selvovo.services.artifact.event.ArtifactEventTraceService;
import com.selvovo.services.artifact.event.ArtifactLockService;
import com.selvovo.services.collection.ArtifactCreationResult;
import com.selvovo.services.integration.ArtifactFilterContext;
import com.selvovo.services.integration.EntityFieldFlow;
import com.selvovo.services.integration.EntityFlowType;
import com.selvovo.services.integration.IntegrationSink;
import com.selvovo.services.integration.NoMatchingConditionalRouteException;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Top level sink responsible for handling events resulting from synchronization integrations
 * 
 */
@Component
@Scope("prototype")
public class SynchronizationIntegrationSink extends IntegrationSink {

    private final Logger logger = LoggerFactory.getLogger(SynchronizationIntegrationSink.class);

    /**
     * Created per sink instance and not injected. processEvent acquires it for the event and
     * target collection id before attempting a creation, and releases it in a finally block.
     */
    private final SynchronizationCreationLocks creationLocks = new SynchronizationCreationLocks();

    /**
     * Instance of the non-static inner class, so its methods use this sink's injected services and
     * its private helpers directly.
     */
    private final SynchronizationArtifactUpdater synchronizationArtifactUpdater = new SynchronizationArtifactUpdater();

    private final SynchronizationAssociationService synchronizationAssociationService;

    private final ArtifactStorageService artifactStorageService;

    private final ArtifactRevisionStorageService artifactRevisionStorageService;

    private final ArtifactLockService artifactLockService;

    private final ArtifactProvider artifactProvider;

    private final LogicalArtifactProvider logicalArtifactProvider;

    private final RepositoryCollectionService repositoryCollectionService;

    private final TransactionalExecutor transactionalExecutor;

    private final SynchronizationContextService synchronizationContextService;

    private final LogicalArtifactPreprocessor logicalArtifactPreprocessor;

    private final ChangePropagator changePropagator;

    private final DeltaChangePropagator deltaPropagator;

    private final ArtifactChangeService artifactChangeService;

    private final SynchronizationArtifactDeltaEventPublisher deltaEventPublisher;

    private final ArtifactEventTraceService traceService;

    private final IntegrationService integrationService;

    private final ContainerResolver containerResolver;

    private final CollectionPartitionService collectionPartitionService;

    private final MissingStoredArtifactUpdater missingStoredArtifactUpdater;

    private final MissingStoredArtifactStrategyStorageService missingStoredArtifactStrategyStorageService;

    private final SynchronizationArtifactRetriever artifactRetriever;

    private final SynchronizationTwinlessUpdateService synchronizationTwinlessUpdateService;

    private final SynchronizationArtifactStorageService synchronizationArtifactStorageService;

    private final DeltaEventInspectionService deltaEventInspectionService;

    private final TransactionService transactionService;

    private final TestArtifactCreationFilterService testArtifactCreationFilterService;

    private final PreprocessingResultValidator preprocessingResultValidator;

    private final SynchronizationRoutingFilterChecker synchronizationRoutingFilterChecker;

    private final SynchronizationArtifactCreator synchronizationArtifactCreator;

    /**
     * Delegates unchanged to the superclass. Callers use it to add the target partition, source
     * artifact, target collection or stored target to the sink's context.
     */
    @Override
    protected void expandContext(Object... objects) {
        super.expandContext(objects);
    }

    /**
     * A change event can ask for every field to be treated as changed. The flag only matters on
     * the update path, when a target twin already exists.
     */
    public void handleArtifactChanged(Integration integration, ArtifactChangeEvent event) {
        processEvent(integration, event, event.getPropagateAllFields());
    }

    /**
     * New events never force all fields. If the artifact already has a twin, the event is handled
     * as an update.
     */
    public void handleArtifactNew(Integration integration, ArtifactNewEvent event) {
        processEvent(integration, event, false);
    }

    public void handleArtifactRemoved(Integration integration, ArtifactRemoveEvent event) {
        // Throws NoSuchElementException if no collection pair has the event's collection as its
        // source, because getTargetCollectionId calls get() on an empty Optional.
        String targetCollectionId = getTargetCollectionId(integration, event);
        CollectionPair pair = integration.getPair(event.getCollectionId(), targetCollectionId);

        // getArtifactHandle throws IllegalArgumentException if the event carries no handle.
        ArtifactHandle source = getArtifactHandle(event);
        // Flag removed artifacts as no longer in the integration
        artifactStorageService.addProcessFlags(integration, source, ProcessFlag.NOT_IN_INTEGRATION);
        Optional<ArtifactHandle> target = synchronizationAssociationService.retrieveAssociation(integration, source);
        target.ifPresent(t -> {
            // Source is locked before target, the same order the update paths use.
            artifactLockService.lock(event, source);
            artifactLockService.lock(event, t);

            performTwinlessUpdate(integration, pair, event, source, t);
        });
    }

    /**
     * Returns the service's result unchanged. If a result is present, its after-transaction
     * bookkeeping is registered and any exception it recorded is propagated.
     */
    private Optional<TwinlessUpdateResult> performTwinlessUpdate(Integration integration, CollectionPair pair,
            ArtifactEvent event, ArtifactHandle source, ArtifactHandle target) {
        Optional<TwinlessUpdateResult> twinlessUpdateResult = synchronizationTwinlessUpdateService
                .performTwinlessUpdate(integration, pair, event, source, target);
        twinlessUpdateResult.ifPresent(result -> trackTwinlessUpdateResult(event, integration,
                pair.getTargetCollectionId(), source, result));
        return twinlessUpdateResult;
    }

    /**
     * The after-transaction action is registered before any recorded exception is propagated, so
     * registration does not depend on whether the twinless update failed.
     */
    private void trackTwinlessUpdateResult(ArtifactEvent event, Integration integration, String targetCollectionId,
            ArtifactHandle sourceHandle, TwinlessUpdateResult result) {
        transactionService.addAfterTransactionAction(() -> {
            // All bookkeeping is skipped when the twinless update applied nothing.
            if (result.appliedSomeChanges()) {
                // The stored source is read inside the deferred action, so it reflects storage at
                // the time the action runs.
                Optional<StoredArtifact> sourceArtifact = artifactStorageService.retrieveArtifact(integration,
                        sourceHandle);
                trackArtifactChange(integration, event,
                        createArtifactChangeFromTwinlessUpdateResult(sourceArtifact, result));
                // Persons are tracked against the target collection with no partition, because the
                // updated artifact lives in the target.
                trackPersons(result.getUpdatedArtifact(), integration, targetCollectionId, Optional.empty());
                // Stores both the current artifact and a revision through storeArtifact. The
                // logical artifact is computed against the target collection.
                storeArtifact(result.getUpdatedArtifact(), integration,
                        repositoryCollectionService.retrieve(targetCollectionId));
                sourceArtifact.ifPresent(a -> notifyArtifactObserverArtifactProcessedWithChanges(a.getEntity(),
                        result.getUpdatedArtifact()));
                // Refreshes the association only if it still exists when the action runs.
                synchronizationAssociationService.retrieveAssociation(integration, sourceHandle)
                        .ifPresent(assocHandle -> synchronizationAssociationService.updateAssociation(integration,
                                sourceHandle, assocHandle));
            }
        });

        // map is used only for its side effect. A present exception is passed to
        // CheckedExecutor.propagate; an empty Optional does nothing.
        result.getEncounteredException().map(CheckedExecutor::propagate);
    }

    private ArtifactChange createArtifactChangeFromTwinlessUpdateResult(Optional<StoredArtifact> source,
            TwinlessUpdateResult result) {
        // Picks the change variant by whether the source was found in artifact storage. Either
        // way, the updated artifact, applied delta and performed transitions go into the change.
        if (source.isPresent()) {
            return artifactChangeService.createUpdateChange(source.get(), result.getUpdatedArtifact(),
                    result.getAppliedDelta(), result.getTransitionsPerformed());
        } else {
            return artifactChangeService.createUpdateChangeWithoutSourceArtifact(result.getUpdatedArtifact(),
                    result.getAppliedDelta(), result.getTransitionsPerformed());
        }
    }

    /**
     * Observed events take the same path as new events and never force all fields.
     */
    public void handleArtifactObserved(Integration integration, ArtifactObserveEvent event) {
        processEvent(integration, event, false);
    }

    /**
     * Delta events need an existing association: target.get() throws NoSuchElementException when
     * the source has no twin. No creation path exists here.
     */
    public void handleArtifactDelta(Integration integration, ArtifactDeltaEvent event) {
        ArtifactHandle source = getArtifactHandle(event);

        // Source is locked before the association lookup; target is locked once it is known.
        artifactLockService.lock(event, source);
        Optional<ArtifactHandle> target = synchronizationAssociationService.retrieveAssociation(integration, source);
        artifactLockService.lock(event, target.get());

        // Read before the source is retrieved. It feeds the context and the missing-artifact
        // warning below.
        Optional<StoredArtifact> storedArtifact = artifactStorageService.retrieveArtifact(integration, source);
        CollectionArtifact sourceArtifact = retrieveSourceArtifactWithNecessaryFields(source, event, integration);
        LazyLogicalArtifact sourceLogicalArtifact = logicalArtifactProvider.createLazyLogicalArtifact(sourceArtifact);
        // Maps the parent event's change type onto a flow type: CREATE becomes CREATE, any other
        // type becomes UPDATE, and a missing parent type stays empty.
        Optional<EntityFlowType> parentFlowType = event
                .getParentEventChangeType()
                .map(
                        type -> ArtifactChange.Type.CREATE.equals(type) ? EntityFlowType.CREATE : EntityFlowType.UPDATE);
        // The delta itself is always handled as an UPDATE flow. Attachment, comment and
        // state-transition deltas skip the integration filter, but the routing filter still
        // applies.
        Optional<SynchronizationContext> context = createFilteredContext(integration, event, sourceArtifact,
                sourceLogicalArtifact, EntityFlowType.UPDATE, parentFlowType, storedArtifact);
        // Filtered out means nothing is propagated and the association is left untouched.
        if (!context.isPresent()) {
            return;
        }
        // Only logs. Propagation continues even when the source is missing from storage.
        logMissingStoredArtifact(storedArtifact, integration, event);
        deltaPropagator.propagateChanges(target.get(), event, context.get());
        // Reached only after propagation returns normally. If propagation throws, the association
        // is not refreshed.
        synchronizationAssociationService.updateAssociation(integration, source, target.get());
    }

    /**
     * Uses a check, lock, re-check pattern. The association is looked up without the creation
     * lock, then looked up again under it, right before creating. This keeps two events for the
     * same source from both creating a twin. After a creation in this call, target stays empty, so
     * the update step is skipped. It runs only if the twin already existed, or if another event
     * created it while this one waited.
     */
    private void processEvent(Integration integration, ArtifactEvent event, boolean propagateAllFields) {
        ArtifactHandle source = getArtifactHandle(event);
        Optional<ArtifactHandle> target = synchronizationAssociationService.retrieveAssociation(integration, source);
        if (!target.isPresent()) {
            // Inherited check. When creation for this flow is disabled, an untwinned event is
            // dropped rather than updated.
            if (!isArtifactCreationFlowEnabled(integration, event)) {
                logger.trace("Discarded event {} due to artifact flow configuration", event);
                return;
            }
            // Resolved before the lock because it is part of the lock key.
            String targetCollectionId = getTargetCollectionId(integration, event);
            try {
                creationLocks.acquireCreationLock(event, targetCollectionId);
                // Locks the source for this event. If a twin turns out to exist,
                // lockAndUpdateArtifact locks the source again.
                artifactLockService.lock(event, source);
                Optional<ArtifactCreationContext> creationContext = computeCreationContext(integration, event, source,
                        targetCollectionId);
                if (creationContext.isPresent()) {
                    // The re-check under the creation lock. A twin created concurrently is found
                    // here and routed to the update step instead of being created a second time.
                    target = synchronizationAssociationService.retrieveAssociation(integration, source);
                    if (!target.isPresent()) {
                        ArtifactCreationContext context = creationContext.get();
                        createArtifactAndStoreRevision(event, source, context.getCollectionArtifact(),
                                context.getLogicalArtifact(), context.getRouteTarget(), context.getSynchronizationContext());
                    }
                }
            } finally {
                // Released in finally, so a failure in filtering, routing or creation does not
                // leave the lock held.
                creationLocks.releaseCreationLock(event, targetCollectionId);
            }
        }

        target.ifPresent(targetHandle -> synchronizationArtifactUpdater.lockAndUpdateArtifact(integration, event, source,
                targetHandle, propagateAllFields));
    }

    /**
     * Runs every gate a creation must pass, in order: integration filter and routing filter
     * (through createFilteredContext), a matching route, then the test-artifact filter. Returns
     * empty at the first gate that rejects. Joint artifacts are tracked before any gate, so they
     * are recorded even when creation is rejected.
     */
    private Optional<ArtifactCreationContext> computeCreationContext(Integration integration, ArtifactEvent event,
            ArtifactHandle source, String targetCollectionId) {
        CollectionArtifact artifact = retrieveSourceArtifactWithNecessaryFields(source, event, integration);
        Artifact sourceArtifact = artifact.getSourceArtifact();
        RepositoryCollection sourceRepositoryCollection = repositoryCollectionService.retrieve(event.getCollectionId());
        LazyLogicalArtifact logicalArtifact = logicalArtifactProvider.createLazyLogicalArtifact(artifact);

        trackJointArtifacts(integration, sourceRepositoryCollection, sourceArtifact);

        // Passed into the context so it can use what storage holds for this source, if anything.
        Optional<StoredArtifact> storedArtifact = artifactStorageService.retrieveArtifact(integration, source);
        Optional<SynchronizationContext> context = createFilteredContext(integration, event, artifact, logicalArtifact,
                EntityFlowType.CREATE, Optional.empty(), storedArtifact);
        if (!context.isPresent()) {
            return Optional.empty();
        }

        // This inherited overload returns the full RouteTarget and does not catch
        // NoMatchingConditionalRouteException. The private overload below catches it.
        Optional<RouteTarget> routeTarget = getRouteTarget(integration, event,
                logicalArtifact.populateAllFields().toLogicalArtifact(), Optional.of(sourceArtifact));

        // By this point createFilteredContext has already cleared NOT_IN_INTEGRATION, so a routing
        // miss here leaves the artifact unflagged.
        if (!routeTarget.isPresent()) {
            this.traceService.trace(sourceArtifact, "Artifact cannot be processed; no applicable routes");
            return Optional.empty();
        }

        // Consulted with both the source and target collections. A rejection is logged as a
        // filtered event, not traced.
        if (!testArtifactCreationFilterService.shouldCreateArtifact(integration, sourceRepositoryCollection, repositoryCollectionService.retrieve(targetCollectionId), sourceArtifact)) {
            logArtifactEventFiltered(event, integration);
            return Optional.empty();
        }

        // The partition is derived from the chosen route and added to the sink context before the
        // creation context is returned.
        CollectionPartition targetPartition = getTargetCollectionPartition(routeTarget.get());
        expandContext(targetPartition);

        return Optional.of(new ArtifactCreationContext(artifact, logicalArtifact, routeTarget.get(), context.get()));
    }

    /**
     * Takes the first pair whose source matches the event's collection. If pairs A→B and A→C both
     * exist, the result is whichever the pair list yields first. With no match, get() throws
     * NoSuchElementException.
     */
    private String getTargetCollectionId(Integration integration, ArtifactEvent event) {
        return integration
                .getCollectionPairs()
                .stream()
                .filter(pair -> pair.getSourceCollectionId().equals(event.getCollectionId()))
                .findFirst()
                .get()
                .getTargetCollectionId();
    }

    /**
     * True only when three things hold: the pair has a twinless update, that update is configured
     * to mark all fields on reentry, and a twinless update has already been applied for this
     * handle. In every other case it returns false.
     */
    private boolean shouldMarkAllFieldsAsChanged(Integration integration, ArtifactHandle handle, CollectionPair pair) {
        if (pair.getTwinlessUpdate().isPresent()
                && pair.getTwinlessUpdate().get().markAllFieldsAsChangedOnReentry()) {
            return synchronizationTwinlessUpdateService.hasTwinlessUpdateBeenApplied(integration, handle);
        }
        return false;
    }

    /**
     * Retrieves the source artifact, including its sub-entities when the missing stored artifact strategy is to
     * retrieve.
     */
    private CollectionArtifact retrieveSourceArtifactWithNecessaryFields(ArtifactHandle handle, ArtifactEvent event,
            Integration integration) {
        // Any ArtifactNotFoundException is wrapped with its cause kept.
        // retrieveSourceArtifactOrHandleArtifactRemoved checks that cause type to detect a removed
        // source.
        try {
            if (missingStoredArtifactStrategyStorageService.isRetrieveStrategy(integration, handle)) {
                return artifactRetriever.retrieveArtifactWithSubEntities(handle, event.getCollectionId(),
                        event.getCollectionPartitionId(), integration);
            } else {
                return artifactRetriever.retrieveArtifact(handle, event.getCollectionId(),
                        event.getCollectionPartitionId(), integration);
            }
        } catch (ArtifactNotFoundException e) {
            throw new InvalidArtifactEventException(MessageFormat.format("Artifact {0} no longer exists", handle), e);
        }
    }

    /**
     * Stores the source in sync storage first, then preprocesses it for the route's partition. For
     * container integrations it may attach the source to an existing container and stop there.
     * Otherwise it validates, creates the target, publishes create-type delta events, records
     * tracking and echoes the creation back to the source. The source is stored even when the
     * container branch returns early.
     */
    void createArtifactAndStoreRevision(ArtifactEvent event, ArtifactHandle sourceHandle,
            CollectionArtifact sourceArtifact, LazyLogicalArtifact sourceLogicalArtifact, RouteTarget routeTarget,
            SynchronizationContext synchronizationContext) {
        Integration integration = synchronizationContext.getIntegration();
        synchronizationArtifactStorageService.storeArtifact(integration, synchronizationContext.getArtifact()
                .getSourceArtifact(), synchronizationContext.getLogicalArtifact(), event.getCollectionId(),
                synchronizationContext.getFieldFlow());

        // One field-flow instance is shared by preprocessing and the creator, so both see the same
        // flow state.
        EntityFieldFlow fieldFlow = EntityFieldFlow.create(synchronizationContext.getFieldFlow());
        CollectionPartition targetPartition = getTargetCollectionPartition(routeTarget);
        PreprocessingResult preprocessedSource = logicalArtifactPreprocessor.preprocess(synchronizationContext,
                fieldFlow, routeTarget.getCollectionPartitionId());

        // The container branch runs only for container integrations and only when a container
        // resolves. Otherwise creation continues as usual.
        if (integrationService.isContainerIntegration(integration)) {
            Optional<ArtifactHandle> associatedContainer = containerResolver.resolveContainer(preprocessedSource,
                    sourceArtifact.getSourceArtifact(), integration, synchronizationContext.getSourceCollection(),
                    synchronizationContext.getTargetCollection(), targetPartition);
            if (associatedContainer.isPresent()) {
                performContainerMatching(integration, event, sourceHandle, sourceArtifact, sourceLogicalArtifact,
                        associatedContainer.get());
                // Returns before validation, so no new target is created when an existing
                // container is matched.
                return;
            }
        }
        // Validation runs before the creator. If it throws, no target artifact is created.
        preprocessingResultValidator.validatePreprocessingResultValidForCreation(preprocessedSource,
                synchronizationContext.getEffectiveMappingToTarget(), targetPartition);

        SynchronizationArtifactCreator.SynchronizationArtifactCreation artifactCreation = synchronizationArtifactCreator.createAndStoreArtifact(event,
                routeTarget, synchronizationContext, preprocessedSource, fieldFlow, sourceArtifact);

        // The created collection artifact is unwrapped once and reused for tracking, joint
        // tracking and the observer notification.
        Artifact createdArtifact = artifactCreation.getCreatedArtifact().getSourceArtifact();

        // Keyed on the source handle and source collection id, using the preprocessed source and
        // the event's partition.
        deltaEventPublisher.publishDeltaEventsWithCreateChangeType(integration, event, sourceHandle,
                synchronizationContext.getSourceCollection().getId(), preprocessedSource, event.getCollectionPartitionId());

        trackAfterArtifactCreation(event, sourceArtifact.getSourceArtifact(), synchronizationContext,
                artifactCreation.getCreationResult(), createdArtifact, routeTarget);

        // Unlike computeCreationContext, which tracks against the source collection, this tracks
        // the new artifact against the target collection.
        trackJointArtifacts(integration, synchronizationContext.getTargetCollection(), createdArtifact);

        // The observer is told about source and created artifact before the creation is echoed
        // back to the source.
        notifyArtifactObserverArtifactProcessedWithChanges(sourceArtifact.getSourceArtifact(), createdArtifact);

        // Attempt to echo all changes back to source system
        changePropagator.propagateArtifactCreationBackToSource(event, artifactCreation.getCreationResult(),
                artifactCreation.getCreatedArtifact(), synchronizationContext);

    }

    /**
     * Fetches the container with only formatted id, summary and location. It records an associate
     * change and stores the association, then updates the container from the source artifact
     * already in hand. propagateAllFields is true, so every field counts as changed for the new
     * twin.
     */
    private void performContainerMatching(Integration integration, ArtifactEvent event, ArtifactHandle sourceHandle,
            CollectionArtifact sourceArtifact, LazyLogicalArtifact sourceLogicalArtifact,
            ArtifactHandle handleOfAssociatedContainer) {
        Artifact targetContainer = artifactProvider.retrieveArtifactWithStandardFields(handleOfAssociatedContainer,
                StandardFields.FORMATTED_ID, StandardFields.SUMMARY, StandardFields.LOCATION);
        trackArtifactChange(integration, event,
                artifactChangeService.createAssociateChange(sourceArtifact.getSourceArtifact(), targetContainer));
        synchronizationAssociationService.storeAssociation(integration, event, sourceArtifact.getSourceArtifact(),
                targetContainer);
        // Update new container
        synchronizationArtifactUpdater.lockAndUpdateContainer(integration, event, sourceHandle,
                handleOfAssociatedContainer, true, sourceArtifact, sourceLogicalArtifact);
    }

    /**
     * Records a creation change built from the creation result's deltas. Persons are tracked
     * twice: on the source side with the event's partition, if the event has one, and on the
     * target side with the route target's partition.
     */
    private void trackAfterArtifactCreation(ArtifactEvent event, Artifact sourceArtifact,
            SynchronizationContext synchronizationContext, ArtifactCreationResult creationResult,
            Artifact createdArtifact, RouteTarget routeTarget) {
        Integration integration = synchronizationContext.getIntegration();
        trackArtifactChange(integration, event, artifactChangeService.createCreationChange(Optional.of(sourceArtifact),
                createdArtifact, creationResult.getArtifactDeltas()));
        trackPersons(sourceArtifact, integration, synchronizationContext.getSourceCollection(),
                event.getCollectionPartitionId().map(collectionPartitionService::retrieve));
        trackPersons(createdArtifact, integration, synchronizationContext.getTargetCollection(), Optional
                .of(collectionPartitionService.retrieve(routeTarget.getCollectionPartitionId())));
    }

    /**
     * Writes the artifact twice: once to current storage with its logical form computed for the
     * given collection, and once as a revision.
     */
    private void storeArtifact(Artifact artifact, Integration integration, RepositoryCollection collection) {
        LogicalArtifact logicalArtifact = logicalArtifactProvider
                .computeLogicalArtifactFromArtifact(artifact, collection);
        artifactStorageService.store(integration, artifact, logicalArtifact);
        artifactRevisionStorageService.store(integration, artifact);
    }

    /**
     * Creates a {@link SynchronizationContext} if the passed in {@link CollectionArtifact} is not filtered out by the
     * integration and passes the routing filter; in that case the '{NOT_IN_INTEGRATION}' flag of the artifact is
     * removed. If the {@link CollectionArtifact} is filtered out, the '{NOT_IN_INTEGRATION}' flag is added to the
     * artifact instead.
     * 
     * @return an optional containing a {@link SynchronizationContext} object or, if the {@link CollectionArtifact}
     *         should not be processed, an empty optional.
     */
    Optional<SynchronizationContext> createFilteredContext(Integration integration, ArtifactEvent event,
            CollectionArtifact artifact, LazyLogicalArtifact logicalArtifact, EntityFlowType entityFlowType,
            Optional<EntityFlowType> parentFlowType, Optional<StoredArtifact> storedArtifact) {
        // Delta events for attachments, comments or state transitions skip the integration filter
        // (see shouldFilterEvent), but every event still passes through the routing filter.
        Artifact sourceArtifact = artifact.getSourceArtifact();

        if (shouldFilterEvent(integration, event)
                && !isArtifactIncludedByFilterInAnyCollectionPair(integration, event, artifact.getSourceArtifact(),
                        logicalArtifact, entityFlowType)) {
            // Only integration-filter rejections are traced, logged and flagged. Routing-filter
            // rejections return empty with no flag change.
            this.traceService.trace(sourceArtifact, "Artifact cannot be processed; it does not meet the filter criteria");
            logArtifactEventFiltered(event, integration);
            artifactStorageService.addProcessFlags(integration, sourceArtifact.toHandle(),
                    ProcessFlag.NOT_IN_INTEGRATION);

            return Optional.empty();
        }
        // Fully populated once and reused for the routing filter, route target and context
        // creation.
        LogicalArtifact populatedLogicalArtifact = logicalArtifact.populateAllFields().toLogicalArtifact();
        // The pair is looked up from the event's collection and the first matching target
        // collection.
        if(!synchronizationRoutingFilterChecker.artifactPassesRoutingFilter(integration, integration.getPair(event.getCollectionId(),
                        getTargetCollectionId(integration, event)), artifact.getSourceArtifact(), populatedLogicalArtifact)) {
                return Optional.empty();
        }
        // since the event passed the filtering causing updates to occur make sure the
        // NOT_IN_INTEGRATION flag is cleared for artifacts that were not filtered out.
        artifactStorageService.removeProcessFlags(integration, sourceArtifact.toHandle(),
                ProcessFlag.NOT_IN_INTEGRATION);

        // May be empty when no conditional route matches. The private overload turns that
        // exception into an empty Optional.
        Optional<String> targetCollectionPartitionId = getRouteTarget(integration, event, sourceArtifact,
                populatedLogicalArtifact);
        SynchronizationContext context = synchronizationContextService.createContext(integration, event, artifact,
                populatedLogicalArtifact, entityFlowType, targetCollectionPartitionId, parentFlowType, storedArtifact);
        // Adds the source artifact and target collection to the sink context only once a context
        // exists.
        expandContext(artifact.getSourceArtifact(), context.getTargetCollection());
        return Optional.of(context);
    }

    /**
     * Non-delta events are always filtered. A delta is exempt when it concerns attachments,
     * comments or state transitions. For example, a comments-only delta returns false here, so
     * createFilteredContext skips the integration filter for it.
     */
    private boolean shouldFilterEvent(Integration integration, ArtifactEvent event) {
        // delta events for attachments, comments or state transitions are processed regardless of filters
        if (event instanceof ArtifactDeltaEvent) {
            ArtifactDeltaEvent deltaEvent = ArtifactDeltaEvent.class.cast(event);
            // Resolved only for delta events, because the state-transition check is made against
            // the target collection.
            RepositoryCollection targetCollection = repositoryCollectionService
                    .retrieve(getTargetCollectionId(integration, deltaEvent));
            return !deltaEventInspectionService.isAttachmentsDelta(deltaEvent)
                    && !deltaEventInspectionService.isCommentsDelta(deltaEvent)
                    && !deltaEventInspectionService.isStateTransitionDelta(deltaEvent, targetCollection);
        }
        return true;
    }

    /**
     * Collects the fields referenced by every filter predicate and resolves only those on the lazy
     * logical artifact. The artifact is then included if any target collection's filter context
     * accepts it. With no pairs for the event's collection, anyMatch over an empty list returns
     * false.
     */
    private boolean isArtifactIncludedByFilterInAnyCollectionPair(Integration integration, ArtifactEvent event,
            Artifact artifact, LazyLogicalArtifact logicalArtifact, EntityFlowType entityFlowType) {

        List<ArtifactFilterContext> filterContexts = computeArtifactFilterContexts(integration, event, artifact,
                entityFlowType);

        // The stream is consumed once, by the field collection that follows.
        Stream<ArtifactFilterPredicate> filterPredicateStream = filterContexts.stream()
                .map(ArtifactFilterContext::getFilterPredicate).flatMap(Optional::stream);
        ArtifactFilterPredicateInspector inspector = new ArtifactFilterPredicateInspector();
        List<FieldDescriptor<?>> filterFields = filterPredicateStream.map(inspector::getReferencedFields)
                .flatMap(Collection::stream).collect(Collectors.toList());

        // Resolving only the referenced fields avoids populating the whole logical artifact just
        // to evaluate filters.
        LogicalArtifact filterableLogicalArtifact = logicalArtifact.populateResolvedFields(filterFields)
                .toLogicalArtifact();

        return filterContexts.stream()
                .anyMatch((context) -> isArtifactIncludedByFilter(filterableLogicalArtifact, context));
    }

    /**
     * Builds one filter context per distinct target collection among pairs sourced from the
     * event's collection. Pairs A→B, A→C and A→B give two contexts, one for B and one for C.
     */
    private List<ArtifactFilterContext> computeArtifactFilterContexts(Integration integration, ArtifactEvent event,
            Artifact artifact, EntityFlowType entityFlowType) {
        return integration
                .getCollectionPairs()
                .stream()
                .filter((p) -> p.getSourceCollectionId().equals(event.getCollectionId()))
                .map(CollectionPair::getTargetCollectionId)
                .distinct()
                .map((targetCollectionId) -> createArtifactFilterContext(integration, event, targetCollectionId,
                        Optional.of(artifact), entityFlowType)).collect(Collectors.toList());
    }

    /**
     * Returns only the route's partition id. NoMatchingConditionalRouteException becomes an empty
     * Optional, so context creation can continue without a route.
     */
    private Optional<String> getRouteTarget(Integration integration, ArtifactEvent event, Artifact artifact,
            LogicalArtifact logicalArtifact) {
        try {
            return getRouteTarget(integration, event, logicalArtifact, Optional.of(artifact)).map(
                    RouteTarget::getCollectionPartitionId);
        } catch (NoMatchingConditionalRouteException ex) {
            return Optional.empty();
        }
    }

    /**
     * Guava's checkArgument throws IllegalArgumentException when the event has no handle. Every
     * handler relies on this before it does any work.
     */
    private ArtifactHandle getArtifactHandle(ArtifactEvent event) {
        Preconditions.checkArgument(event.getArtifactHandle().isPresent());
        return event.getArtifactHandle().get();
    }

    /**
     * Warning only. Callers continue with an empty stored artifact.
     */
    private void logMissingStoredArtifact(Optional<StoredArtifact> storedArtifact, Integration integration,
            ArtifactEvent event) {
        if (!storedArtifact.isPresent()) {
            logger.warn("Source artifact {} in Integration {} for Event {} was not found in ArtifactStorage",
                    getArtifactHandle(event).getDisplayString(), integration.getId(), event);
        }
    }

    /**
     * The update side of the sink. Both entry points lock source then target before updating, and
     * they share updateArtifact for filtering, twinless fallback and propagation.
     */
    private class SynchronizationArtifactUpdater {

        /**
         * Lock both source and target, update the target as necessary and assure association
         */
        void lockAndUpdateArtifact(Integration integration, ArtifactEvent event, ArtifactHandle source,
                ArtifactHandle target, boolean propagateAllFields) {

            // Locks are taken before the source is read, so the retrieval and the update see the
            // same locked pair.
            artifactLockService.lock(event, source);
            artifactLockService.lock(event, target);

            // Read before retrieval. If the source turns out to be removed, this value is
            // discarded.
            Optional<StoredArtifact> storedArtifact = artifactStorageService.retrieveArtifact(integration, source);
            // Empty means the source was removed and a twinless update applied changes. In that
            // case no update is done.
            retrieveSourceArtifactOrHandleArtifactRemoved(integration, event, source, target).ifPresent(artifact -> {
                Artifact sourceArtifact = artifact.getSourceArtifact();
                LazyLogicalArtifact logicalArtifact = logicalArtifactProvider.createLazyLogicalArtifact(artifact);

                // A supplier is passed, so the full logical artifact is populated only if the
                // updater calls it.
                missingStoredArtifactUpdater.updateMissingStoredArtifact(integration, sourceArtifact,
                        () -> logicalArtifact.populateAllFields().toLogicalArtifact());

                // Joint artifacts are tracked against the event's source collection before
                // filtering, so they are recorded even if the update is filtered out.
                trackJointArtifacts(integration,
                        repositoryCollectionService.retrieve(event.getCollectionId()),
                        sourceArtifact);
                logMissingStoredArtifact(storedArtifact, integration, event);

                updateArtifact(integration, event, source, target, propagateAllFields, artifact, logicalArtifact,
                        storedArtifact);
            });
        }

        /** Lock both source and target and update the container from the already retrieved artifact */
        void lockAndUpdateContainer(Integration integration, ArtifactEvent event, ArtifactHandle source,
                ArtifactHandle target, boolean propagateAllFields, CollectionArtifact artifact,
                LazyLogicalArtifact logicalArtifact) {
            // Skips retrieval, missing-artifact repair and joint tracking. The caller supplies the
            // artifact and logical artifact it already holds.
            artifactLockService.lock(event, source);
            artifactLockService.lock(event, target);

            Optional<StoredArtifact> storedArtifact = artifactStorageService.retrieveArtifact(integration, source);

            updateArtifact(integration, event, source, target, propagateAllFields, artifact, logicalArtifact,
                    storedArtifact);
        }

        /**
         * This method detects when a subject (source) artifact has been removed using the provided exception and
         * additionally detects if an update has occurred in the receiving (target) system.
         * <p/>
         * If a twinless update has applied changes, no exception is thrown and an empty optional is returned.
         * 
         */
        private Optional<CollectionArtifact> retrieveSourceArtifactOrHandleArtifactRemoved(Integration integration,
                ArtifactEvent event, ArtifactHandle source, ArtifactHandle target) {
            // The original exception is rethrown in every case except one: a not-found cause
            // together with a twinless update that applied changes. That includes a missing
            // twinless result and a result that applied nothing.
            try {
                return Optional
                        .of(retrieveSourceArtifactWithNecessaryFields(source, event, integration));
            } catch (InvalidArtifactEventException e) {
                if (e.getCause() instanceof ArtifactNotFoundException) {
                    Optional<TwinlessUpdateResult> result = handleArtifactRemoved(integration, event, source, target);

                    if (result.filter(TwinlessUpdateResult::appliedSomeChanges).isPresent()) {
                        return Optional.empty();
                    }
                }
                throw e;
            }
        }

        /**
         * Distinct from the sink's public handleArtifactRemoved: this one already has the target
         * handle and returns the twinless result. It runs through invokeInIndependentTransaction,
         * separate from the caller's transaction, which may still end with the rethrown exception.
         */
        private Optional<TwinlessUpdateResult> handleArtifactRemoved(Integration integration, ArtifactEvent event,
                ArtifactHandle source, ArtifactHandle target) {
            return transactionalExecutor.invokeInIndependentTransaction(() -> {
                artifactStorageService.addProcessFlags(integration, source, ProcessFlag.NOT_IN_INTEGRATION);

                CollectionPair pair = integration.getPair(event.getCollectionId(),
                        getTargetCollectionId(integration, event));
                return performTwinlessUpdate(integration, pair, event, source, target);
            });
        }

        private void updateArtifact(Integration integration, ArtifactEvent event, ArtifactHandle source,
                ArtifactHandle target, boolean propagateAllFields, CollectionArtifact artifact,
                LazyLogicalArtifact logicalArtifact, Optional<StoredArtifact> storedArtifact) {

            // Always an UPDATE flow with no parent flow type.
            Optional<SynchronizationContext> context = createFilteredContext(integration, event, artifact,
                    logicalArtifact, EntityFlowType.UPDATE, Optional.empty(), storedArtifact);
            CollectionPair pair = integration
                    .getPair(event.getCollectionId(), getTargetCollectionId(integration, event));

            if (!context.isPresent()) {
                // When filtered out, a twinless update runs only if the pair's twinless
                // configuration asks to trigger out of filter. Either way, no changes are
                // propagated.
                if (pair.getTwinlessUpdate().filter(TwinlessUpdate::shouldTriggerWhenOutOfFilter).isPresent()) {
                    performTwinlessUpdate(integration, pair, event, source, target);
                }

                return;
            }

            // Computed before the twinless update is marked unapplied below. Reversing the two
            // steps would make the reentry check see the state this method just reset.
            boolean markAllFieldsAsChanged = propagateAllFields
                    || shouldMarkAllFieldsAsChanged(integration, source, pair);

            // Mark the twinless update of the source as unapplied before propagating changes
            synchronizationTwinlessUpdateService.setTwinlessUpdateToUnapplied(integration, source);

            try {
                // If the target was removed, the stored target, when found, is added to the
                // context. A new exception carrying its formatted id and the original cause is
                // then thrown. Without a stored target, the original exception is rethrown.
                changePropagator.propagateChanges(event, target, context.get(), markAllFieldsAsChanged);
            } catch (TargetArtifactRemovedException e) {
                artifactStorageService.retrieveArtifact(integration, target).ifPresent(storedTarget -> {
                    expandContext(storedTarget);
                    throw new TargetArtifactRemovedException(storedTarget.getEntity().getAttributeChecked(
                            ArtifactFields.FORMATTED_ID), e.getCause());
                });

                throw e;
            }

            // Reached only when propagation succeeds, so a failed propagation leaves the
            // association unchanged.
            synchronizationAssociationService.updateAssociation(integration, source, target);
        }
    }

    /**
     * Immutable holder that carries the artifact, lazy logical artifact, route target and context
     * computed under the creation lock to the creation step.
     */
    private static class ArtifactCreationContext {
        private final CollectionArtifact collectionArtifact;
        private final LazyLogicalArtifact logicalArtifact;
        private final RouteTarget routeTarget;
        private final SynchronizationContext synchronizationContext;

        public CollectionArtifact getCollectionArtifact() {
            return collectionArtifact;
        }

        public LazyLogicalArtifact getLogicalArtifact() {
            return logicalArtifact;
        }

        public RouteTarget getRouteTarget() {
            return routeTarget;
        }

        public SynchronizationContext getSynchronizationContext() {
            return synchronizationContext;
        }

        public ArtifactCreationContext(CollectionArtifact collectionArtifact, LazyLogicalArtifact logicalArtifact,
                RouteTarget routeTarget, SynchronizationContext synchronizationContext) {
            super();
            this.collectionArtifact = collectionArtifact;
            this.logicalArtifact = logicalArtifact;
            this.routeTarget = routeTarget;
            this.synchronizationContext = synchronizationContext;
        }
    }

    /**
     * Package-private constructor that receives every collaborator. The creation locks and the
     * updater are built per instance instead of injected.
     */
    SynchronizationIntegrationSink(SynchronizationAssociationService synchronizationAssociationService,
            ArtifactStorageService artifactStorageService,
            ArtifactRevisionStorageService artifactRevisionStorageService, ArtifactLockService artifactLockService,
            ArtifactProvider artifactProvider, LogicalArtifactProvider logicalArtifactProvider,
            RepositoryCollectionService repositoryCollectionService, TransactionalExecutor transactionalExecutor,
            SynchronizationContextService synchronizationContextService,
            LogicalArtifactPreprocessor logicalArtifactPreprocessor, ChangePropagator changePropagator,
            DeltaChangePropagator deltaPropagator, ArtifactChangeService artifactChangeService,
            SynchronizationArtifactDeltaEventPublisher deltaEventPublisher, ArtifactEventTraceService traceService,
            IntegrationService integrationService, ContainerResolver containerResolver,
            CollectionPartitionService collectionPartitionService,
            MissingStoredArtifactUpdater missingStoredArtifactUpdater,
            MissingStoredArtifactStrategyStorageService missingStoredArtifactStrategyStorageService,
            SynchronizationArtifactRetriever artifactRetriever,
            SynchronizationTwinlessUpdateService synchronizationTwinlessUpdateService,
            SynchronizationArtifactStorageService synchronizationArtifactStorageService,
            DeltaEventInspectionService deltaEventInspectionService, TransactionService transactionService,
            TestArtifactCreationFilterService testArtifactCreationFilterService,
            PreprocessingResultValidator preprocessingResultValidator,
            SynchronizationRoutingFilterChecker synchronizationRoutingFilterChecker,
            SynchronizationArtifactCreator synchronizationArtifactCreator) {
        super();
        this.synchronizationAssociationService = synchronizationAssociationService;
        this.artifactStorageService = artifactStorageService;
        this.artifactRevisionStorageService = artifactRevisionStorageService;
        this.artifactLockService = artifactLockService;
        this.artifactProvider = artifactProvider;
        this.logicalArtifactProvider = logicalArtifactProvider;
        this.repositoryCollectionService = repositoryCollectionService;
        this.transactionalExecutor = transactionalExecutor;
        this.synchronizationContextService = synchronizationContextService;
        this.logicalArtifactPreprocessor = logicalArtifactPreprocessor;
        this.changePropagator = changePropagator;
        this.deltaPropagator = deltaPropagator;
        this.artifactChangeService = artifactChangeService;
        this.deltaEventPublisher = deltaEventPublisher;
        this.traceService = traceService;
        this.integrationService = integrationService;
        this.containerResolver = containerResolver;
        this.collectionPartitionService = collectionPartitionService;
        this.missingStoredArtifactUpdater = missingStoredArtifactUpdater;
        this.missingStoredArtifactStrategyStorageService = missingStoredArtifactStrategyStorageService;
        this.artifactRetriever = artifactRetriever;
        this.synchronizationTwinlessUpdateService = synchronizationTwinlessUpdateService;
        this.synchronizationArtifactStorageService = synchronizationArtifactStorageService;
        this.deltaEventInspectionService = deltaEventInspectionService;
        this.transactionService = transactionService;
        this.testArtifactCreationFilterService = testArtifactCreationFilterService;
        this.preprocessingResultValidator = preprocessingResultValidator;
        this.synchronizationRoutingFilterChecker = synchronizationRoutingFilterChecker;
        this.synchronizationArtifactCreator = synchronizationArtifactCreator;
    }
}

/*
 * Runs one synchronization step between a source artifact and its paired target, as a Spring
 * component that only coordinates injected services. There are three entry points: a triggering
 * event, a delta event, or the creation of a target artifact. The event and delta paths read the
 * previously stored source logical artifact, compute which fields changed, store the current
 * source state, then hand off to propagateChangesBidirectionally. That method loads the target,
 * stores its state, computes a plan and passes it to the bidirectional updater. The creation path
 * writes the created target's result back to the source; on failure it queues an
 * independent-transaction store of a reduced target artifact.
 */
package com.selvovo.internal.hub.sync.services;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifact.StoredArtifact;
import com.selvovo.hub.artifactevent.ArtifactDeltaEvent;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.LogicalArtifactProvider;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.collection.artifacts.CollectionArtifact;
import com.selvovo.hub.collection.artifacts.CollectionArtifactFactory;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.FieldFlow;
import com.selvovo.hub.integration.FieldFlowService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.joint.artifacts.JointArtifactTracker;
import com.selvovo.hub.state.transfer.imports.MissingStoredArtifactStrategyStorageService;
import com.selvovo.hub.transaction.TransactionService;
import com.selvovo.hub.transaction.TransactionalExecutor;
import com.selvovo.internal.hub.sync.storage.MissingStoredArtifactUpdater;
import com.selvovo.internal.hub.sync.storage.SynchronizationArtifactStorageService;
import com.selvovo.services.collection.ArtifactCreationResult;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Abstraction to bring together all parts of change propagation
 */
@Component
class ChangePropagator {

    private final Logger logger = LoggerFactory.getLogger(ChangePropagator.class);

    /**
     * Holds stored artifacts and logical artifacts per integration; its stored state is the
     * baseline that the change computations compare against.
     */
    private final ArtifactStorageService artifactStorageService;

    private final LogicalArtifactProvider logicalArtifactProvider;

    private final SynchronizationContextService synchronizationContextService;

    private final FieldFlowService fieldFlowService;

    /**
     * Works out which fields changed between a current logical artifact and the previously stored
     * one, or marks every field as changed.
     */
    private final ArtifactChangeComputer artifactChangeComputer;

    private final LogicalArtifactPreprocessor logicalArtifactPreprocessor;

    private final ArtifactDeltaPropagator deltaPropagator;

    private final SynchronizationArtifactDeltaEventPublisher deltaEventPublisher;

    /**
     * Decides whether an unchanged source can still affect route containment, which is the last
     * check in hasChangesToProcess.
     */
    private final SynchronizationRouteContainmentService containmentService;

    private final ChangePropagationTraceService traceService;

    private final ArtifactPlanComputer artifactPlanComputer;

    private final SynchronizationPlanComputer synchronizationPlanComputer;

    /**
     * Given a supplier of the target logical artifact, lets the target be brought into storage
     * before the stored copy is read in propagateChangesBidirectionally.
     */
    private final MissingStoredArtifactUpdater missingStoredArtifactUpdater;

    private final SynchronizationArtifactRetriever artifactRetriever;

    /**
     * Chooses per integration and handle whether the target is retrieved with its sub-entities.
     */
    private final MissingStoredArtifactStrategyStorageService missingStoredArtifactStrategyStorageService;

    private final SynchronizationArtifactStorageService synchronizationArtifactStorageService;

    private final ArtifactUpdater artifactUpdater;

    private final BidirectionalArtifactUpdater bidirectionalArtifactUpdater;

    private final JointArtifactTracker jointArtifactTracker;

    /**
     * Runs the cleanup store in its own transaction when applying creation changes fails.
     */
    private final TransactionalExecutor transactionExecutor;

    /**
     * Registers actions that run after the current transaction, used to defer the cleanup store.
     */
    private final TransactionService transactionService;

    private final CollectionArtifactFactory collectionArtifactFactory;

    /**
     * Try to propagate changes from the source artifact to the target and from the target back to the source
     * 
     * @param event
     *            The event that triggered the synchronization
     * @param targetHandle
     *            The handle of the artifact, this event should be applied to
     * @param context
     *            The context in which this synchronization happens
     * @param propagateAllFields
     *            Whether all fields from the source artifact will be propagated
     * @throws ArtifactNotFoundException
     */
    public void propagateChanges(ArtifactEvent event, ArtifactHandle targetHandle, SynchronizationContext context,
            boolean propagateAllFields) throws ArtifactNotFoundException {
        // Records the detected change for this context before any storage is read or written.
        traceService.changesDetected(context);

        // event.getArtifactHandle() is an Optional, so an event without a handle makes the next
        // call throw NoSuchElementException.
        Integration integration = context.getIntegration();
        // Compute the previous logical artifact
        Optional<LogicalArtifact> previousSourceLogicalArtifact = artifactStorageService.retrieveLogicalArtifact(
                integration, event.getArtifactHandle().get());
        // Compute the change on the source side
        ArtifactChangeFields artifactChange = computeChangeFields(context, event, propagateAllFields,
                previousSourceLogicalArtifact);
        // Runs only after the previous logical artifact and the change fields have been computed,
        // so both are based on what was stored before this call. The current source state is then
        // stored with the pair's field flow.
        synchronizationArtifactStorageService.storeArtifact(integration, context.getArtifact().getSourceArtifact(),
                context.getLogicalArtifact(), event.getCollectionId(), context.getFieldFlow());

        // No extra delta exists on this path, so only the computed change fields, and a missing
        // previous artifact, can make the bidirectional step proceed.
        propagateChangesBidirectionally(event, targetHandle, context, previousSourceLogicalArtifact, artifactChange,
                Optional.<LogicalArtifactDelta> empty());
    }

    /**
     * After an artifact has been created update the source artifact with the id of the target artifact for future
     * synchronizations
     * 
     * @param event
     *            The event that triggered the sync that created the artifact
     * @param creationResult
     *            The result of the creation from the collection services
     * @param createdArtifact
     *            The artifact that was created on the target side
     * @param context
     *            The context in which the artifact was created
     */
    public void propagateArtifactCreationBackToSource(final ArtifactEvent event,
            final ArtifactCreationResult creationResult, final CollectionArtifact createdArtifact,
            final SynchronizationContext context) {
        // Works on the reverse direction: the newly created target becomes the source of a reverse
        // context, so the plan can write back onto the original source artifact.
        final Integration integration = context.getIntegration();
        final LogicalArtifact targetLogicalArtifact = logicalArtifactProvider
                .computeLogicalArtifactFromCollectionArtifact(createdArtifact);

        // An empty result is passed into the reverse context as is; whether the created artifact
        // was already stored is not checked here.
        final Optional<StoredArtifact> storedCreatedArtifact = artifactStorageService.retrieveArtifact(integration,
                createdArtifact.getSourceArtifact().toHandle());

        final SynchronizationContext reverseSynchronizationContext = synchronizationContextService
                .createReverseContext(createdArtifact, targetLogicalArtifact, storedCreatedArtifact,
                        createdArtifact.getSourceArtifact(), context);
        // If the plan computer returns no plan for this creation result, the method does nothing
        // further.
        ArtifactSynchronizationPlan targetPlan = artifactPlanComputer.getTargetArtifactPlanFromCreationResult(
                creationResult, createdArtifact, targetLogicalArtifact, context).orElse(null);
        if (targetPlan != null) {
            try {
                // Applies the plan to the original source artifact (context.getArtifact()), using
                // the created target's logical artifact as input. The two trailing flags are
                // passed as false.
                ArtifactUpdater.UpdatedArtifact updatedArtifact = artifactUpdater.applyChanges(event,
                        reverseSynchronizationContext, context.getArtifact(), Optional.of(targetLogicalArtifact),
                        targetPlan, Optional.empty(), false, false);
                // Publishes the preprocessing result as delta events, keyed by the created
                // artifact's handle and by the reverse context's source collection and partition,
                // which is the created artifact's side.
                deltaEventPublisher.publishDeltaEvents(integration, event, createdArtifact.getSourceArtifact()
                        .toHandle(), reverseSynchronizationContext.getSourceCollection().getId(),
                        updatedArtifact.appliedChanges.preprocessingResult,
                        reverseSynchronizationContext.getSourceCollectionPartitionId());
            } catch (final Exception e) {
                // On any failure, a store of the reduced target artifact is queued to run after
                // the current transaction, inside an independent transaction. The original
                // exception is then rethrown so the caller still sees the failure.
                transactionService.addAfterTransactionAction(() -> transactionExecutor.invokeInIndependentTransaction(() -> {
                    storeArtifactInArtifactStorageUponUpdateException(createdArtifact, context, integration,
                            targetPlan);
                    return true;
                }));

                throw e;
            }
        }
    }

    /**
     * Stores the created target with only handle-schema fields and attributes outside the plan
     * kept, and stores the source state alongside it. It runs only from the after-transaction
     * action queued when applyChanges fails.
     */
    private void storeArtifactInArtifactStorageUponUpdateException(final CollectionArtifact createdArtifact,
            final SynchronizationContext context, final Integration integration,
            final ArtifactSynchronizationPlan targetPlan) {
        // clear the fields from the plan that we had attempted to sync and that are not part of the handle schema

        final ArtifactWorkingCopy artifactWorkingCopy = createdArtifact.getSourceArtifact().createWorkingCopy();
        // These are the fields the plan tried to write, and they are the only ones that may be
        // cleared below.
        final Set<Field<?>> changedFields = targetPlan.getArtifactChangeFields().getChangedFields();

        // Clears every attempted field except the formatted id whose template is non-null and not
        // part of the handle schema. For example, with changed fields {title, formattedId, key}
        // and key in the handle schema, only title is cleared: formattedId is skipped and key is
        // kept.
        changedFields
                .stream()
                .filter(FieldPredicates.not(FieldPredicates.standardField(StandardFields.FORMATTED_ID)))
                .filter(
                        field -> field.getFieldTemplate() != null
                                && !createdArtifact.getSourceArtifact().getHandleSchema()
                                        .hasField(Preconditions.checkNotNull(field.getFieldTemplate())))
                .forEach(artifactWorkingCopy::clearAttribute);

        // The logical artifact is built from the working copy before the formatted id is cleared,
        // so it is computed with the formatted id still present.
        CollectionArtifact collectionArtifact = collectionArtifactFactory.create(createdArtifact.getCollection(),
                artifactWorkingCopy.toArtifact());
        final LogicalArtifact newTargetArtifact = logicalArtifactProvider
                .computeLogicalArtifactFromCollectionArtifact(collectionArtifact);

        // clear formatted id field if it has not already been cleared
        changedFields.stream().filter(FieldPredicates.standardField(StandardFields.FORMATTED_ID))
                .forEach(artifactWorkingCopy::clearAttribute);

        // Stores the working copy after the formatted id clear, together with the logical artifact
        // computed earlier.
        artifactStorageService.store(integration, artifactWorkingCopy.toArtifact(), newTargetArtifact);

        // also make sure to store the source artifact which also may have been changed
        artifactStorageService.store(integration, context.getArtifact().getSourceArtifact(),
                context.getLogicalArtifact());
    }

    /**
     * Use the delta to check whether there are any changes and if this is the case propagate them
     * 
     * @param targetHandle
     *            the handle of the target artifact
     * @param deltaEvent
     *            the delta to be propagated to the target artifact
     * @param context
     *            the synchronization context
     */
    public void propagateArtifactDelta(ArtifactHandle targetHandle, ArtifactDeltaEvent deltaEvent,
            SynchronizationContext context) {
        // Shares the tracing and storage steps of propagateChanges, but starts from a delta and
        // not from a full event.
        traceService.changesDetected(context);
        Integration integration = context.getIntegration();

        // apply the delta to the current logical artifact of the context
        LogicalArtifactDelta newDelta = deltaPropagator.applyDelta(context.getLogicalArtifact(), deltaEvent.getDelta());
        // Returns before anything is stored when applying the delta leaves nothing, so an empty
        // delta leaves storage unchanged.
        if (newDelta.isEmpty()) {
            logger.trace("Empty delta for source artifact {} for Integration {}", context.getArtifact()
                    .getSourceArtifact().toHandle().getDisplayString(), integration.getId());
            return;
        }
        // Compute the previous logical artifact
        Optional<LogicalArtifact> previousSourceLogicalArtifact = artifactStorageService.retrieveLogicalArtifact(
                integration, deltaEvent.getArtifactHandle().get());

        // Compute the change on the source side
        // this also gives us fields that the delta inspector might have missed
        ArtifactChangeFields artifactChange = artifactChangeComputer.computeChange(integration, context, deltaEvent,
                previousSourceLogicalArtifact);
        // Merges the field mappings found from the applied delta into the event-based change. A
        // field that appears only in the delta is still treated as changed.
        artifactChange = artifactChange.withAdditionalLogicalToArtifactFields(artifactChangeComputer
                .computeChangedLogicalArtifactFieldToArtifactFields(context, deltaEvent, newDelta));
        // Stores the source state from the original context, not the delta-applied logical
        // artifact, after the previous artifact was read.
        synchronizationArtifactStorageService.storeArtifact(integration, context.getArtifact().getSourceArtifact(),
                context.getLogicalArtifact(), deltaEvent.getCollectionId(), context.getFieldFlow());

        // Only the context passed onward carries the delta-applied logical artifact. The non-empty
        // delta also goes along, which alone is enough to pass hasChangesToProcess.
        final SynchronizationContext synchronizationContextWithDelta = context.withLogicalArtifact(newDelta
                .getArtifact());
        propagateChangesBidirectionally(deltaEvent, targetHandle, synchronizationContextWithDelta,
                previousSourceLogicalArtifact, artifactChange, Optional.of(newDelta));
    }

    /**
     * Shared second half of both propagation paths; it assumes the source-side change fields were
     * already computed and the source state already stored.
     */
    void propagateChangesBidirectionally(ArtifactEvent event, ArtifactHandle targetHandle,
            SynchronizationContext context, Optional<LogicalArtifact> previousSourceLogicalArtifact,
            ArtifactChangeFields sourceArtifactChange, Optional<LogicalArtifactDelta> additionalDeltaToApply) {
        final Integration integration = context.getIntegration();
        Artifact sourceArtifact = context.getArtifact().getSourceArtifact();

        // Skips only when no changes are found and no field flow is ALWAYS_WITH_OVERWRITE, so an
        // always-overwrite field forces a sync even for an unchanged source.
        if (!hasChangesToProcess(context, sourceArtifactChange, additionalDeltaToApply,
                previousSourceLogicalArtifact) && !hasAlwaysUpdateFieldToSync(context)) {
            logger.trace("Empty delta for source artifact {} for Integration {}", sourceArtifact.toHandle()
                    .getDisplayString(), integration.getId());
            return;
        }

        // A missing target ends the step here with TargetArtifactRemovedException, before any
        // target state is stored.
        CollectionArtifact targetCollectionArtifact = retrieveTargetArtifact(targetHandle, context);
        Artifact targetArtifact = targetCollectionArtifact.getSourceArtifact();

        LogicalArtifact targetLogicalArtifact = logicalArtifactProvider
                .computeLogicalArtifactFromCollectionArtifact(targetCollectionArtifact);

        // The supplier returns the logical artifact computed just above, and this runs before the
        // stored target is read below.
        missingStoredArtifactUpdater.updateMissingStoredArtifact(integration, targetArtifact, () -> {
            return targetLogicalArtifact;
        });

        jointArtifactTracker.trackJointArtifacts(integration, context.getTargetCollection(), targetArtifact);

        // Traces the target if a stored copy exists; an empty result is passed on to the
        // bidirectional updater as is.
        Optional<StoredArtifact> storedTargetArtifact = retrieveStoredArtifact(integration, targetArtifact);
        // Read before the target store below, so the target change is computed against the earlier
        // stored state.
        Optional<LogicalArtifact> previousTargetLogicalArtifact = artifactStorageService.retrieveLogicalArtifact(
                integration, targetHandle);
        ArtifactChangeFields targetArtifactChange = artifactChangeComputer.computeChange(integration,
                context.getTargetCollection(), targetArtifact, targetLogicalArtifact, previousTargetLogicalArtifact,
                targetCollectionArtifact);
        // Stores the target using the reverse pair's field flow, because in this store the target
        // plays the source role.
        synchronizationArtifactStorageService.storeArtifact(integration, targetArtifact, targetLogicalArtifact,
                context.getTargetCollection().getId(), getReverseFieldFlow(context, targetLogicalArtifact));

        // Combines the source-side and target-side changes and the optional delta into one plan
        // for both directions.
        SynchronizationPlan synchronizationPlan = synchronizationPlanComputer.computeSynchronizationPlan(event,
                context, previousSourceLogicalArtifact, sourceArtifactChange, additionalDeltaToApply, targetArtifact,
                targetLogicalArtifact, targetArtifactChange);

        // Publish events for changed multi-link fields
        createDeltaEventsForMultiLinkFields(targetLogicalArtifact, targetHandle, context, event,
                previousTargetLogicalArtifact);

        // The final step, where changes are applied from source to target and back according to
        // the plan.
        bidirectionalArtifactUpdater.propagateChangesFromSourceToTargetAndBack(event, targetCollectionArtifact,
                storedTargetArtifact, previousSourceLogicalArtifact, context, synchronizationPlan,
                additionalDeltaToApply);
    }

    /**
     * Package-visible helper that looks up the stored target by handle and records a trace only
     * when one exists.
     */
    Optional<StoredArtifact> retrieveStoredArtifact(Integration integration, Artifact targetArtifact) {
        Optional<StoredArtifact> storedTargetArtifact = artifactStorageService.retrieveArtifact(integration,
                targetArtifact.toHandle());
        storedTargetArtifact.ifPresent(storedArtifact -> {
            traceService.changesDetected(storedArtifact, targetArtifact);
        });
        return storedTargetArtifact;
    }

    /**
     * Compares the previous target logical artifact with the given current one for multi-artifact
     * links and publishes the result as a delta event only when at least one field changed.
     */
    private void createDeltaEventsForMultiLinkFields(LogicalArtifact currentSourceLogicalArtifact,
            ArtifactHandle syncTargetHandle, SynchronizationContext context, ArtifactEvent parentEvent,
            Optional<LogicalArtifact> previousTargetLogicalArtifact) {
        LogicalArtifactDelta linkDelta = logicalArtifactPreprocessor.preprocessMultiArtifactLinkBackSynchronization(
                previousTargetLogicalArtifact, currentSourceLogicalArtifact);
        if (!linkDelta.getChangedFields().isEmpty()) {
            // The event goes to the collection opposite the context's source collection, under the
            // parent event, with the target partition id.
            deltaEventPublisher.publishDeltaEvent(context.getIntegration(), parentEvent, synchronizationContextService
                    .findOppositeCollection(context.getIntegration(), context.getSourceCollection().getId()).getId(),
                    syncTargetHandle, linkDelta, context.getTargetCollectionPartitionId());
        }
    }

    /**
     * Checks are ordered from cheapest to most involved. For example, with no changed logical
     * fields, no delta or an empty one, and a stored previous artifact, the result depends only on
     * whether route containment is affected.
     */
    boolean hasChangesToProcess(SynchronizationContext context, ArtifactChangeFields sourceArtifactChange,
            Optional<LogicalArtifactDelta> additionalDeltaToApply,
            Optional<LogicalArtifact> previousSourceLogicalArtifact) {
        // Proceed early if there are changes
        if (!sourceArtifactChange.getChangedLogicalFields().isEmpty()) {
            return true;
        }
        if (additionalDeltaToApply.isPresent() && !additionalDeltaToApply.get().isEmpty()) {
            return true;
        }
        // The first time this artifact is synchronized we need to proceed
        if (!previousSourceLogicalArtifact.isPresent()) {
            return true;
        }

        // only if we are sure that no containment rules are affected anymore, we can skip this artifact
        return containmentService.isRouteContainmentAffected(context.getPair(), context.getArtifact()
                .getSourceArtifact(), sourceArtifactChange, context.getLogicalArtifact());
    }

    /**
     * Looks up the field flow for the context's pair and current logical artifact; true if any
     * entry uses ALWAYS_WITH_OVERWRITE.
     */
    private boolean hasAlwaysUpdateFieldToSync(final SynchronizationContext context) {
        return fieldFlowService.getFieldFlowForArtifact(context.getPair(), context.getLogicalArtifact()).stream()
                .anyMatch(f -> f.getFlow().equals(FieldFlow.Flow.ALWAYS_WITH_OVERWRITE));
    }

    /**
     * Turns a not-found lookup into TargetArtifactRemovedException with the handle's display
     * string, so callers can tell a removed target apart from other errors.
     */
    CollectionArtifact retrieveTargetArtifact(ArtifactHandle targetHandle, SynchronizationContext context)
            throws TargetArtifactRemovedException {
        try {
            // When the integration's strategy for this handle is retrieval, the target is loaded
            // with its sub-entities; otherwise only the artifact itself is loaded.
            if (missingStoredArtifactStrategyStorageService.isRetrieveStrategy(context.getIntegration(), targetHandle)) {
                return artifactRetriever.retrieveArtifactWithSubEntities(targetHandle, context.getTargetCollection()
                        .getId(), context.getTargetCollectionPartitionId(), context.getIntegration());
            }
            return artifactRetriever.retrieveArtifact(targetHandle, context.getTargetCollection().getId(),
                    context.getTargetCollectionPartitionId(), context.getIntegration());
        } catch (ArtifactNotFoundException e) {
            throw new TargetArtifactRemovedException(targetHandle.getDisplayString(), e);
        }
    }

    /**
     * Swaps the pair's collection ids to look up the reverse direction. For a pair with source A
     * and target B, this asks the integration for the pair with source B and target A.
     */
    private List<FieldFlow> getReverseFieldFlow(SynchronizationContext context, LogicalArtifact targetLogicalArtifact) {
        CollectionPair reversePair = context.getIntegration().getPair(context.getPair().getTargetCollectionId(),
                context.getPair().getSourceCollectionId());
        return fieldFlowService.getFieldFlowForArtifact(reversePair, targetLogicalArtifact);
    }

    /**
     * With propagateAllFields set, the previous artifact is ignored and every field counts as
     * changed, so the first check in hasChangesToProcess always passes.
     */
    private ArtifactChangeFields computeChangeFields(SynchronizationContext context, ArtifactEvent event,
            boolean propagateAllFields, Optional<LogicalArtifact> previousLogicalArtifact) {
        if (propagateAllFields) {
            return artifactChangeComputer.changeWithAllFields(context);
        }
        return artifactChangeComputer.computeChange(context.getIntegration(), context, event, previousLogicalArtifact);
    }

    /**
     * Spring injects every collaborator through this package-visible constructor; all are stored
     * in final fields and never reassigned.
     */
    ChangePropagator(ArtifactStorageService artifactStorageService,
            LogicalArtifactProvider logicalArtifactProvider,
            SynchronizationContextService synchronizationContextService, FieldFlowService fieldFlowService,
            ArtifactChangeComputer artifactChangeComputer, LogicalArtifactPreprocessor logicalArtifactPreprocessor,
            ArtifactDeltaPropagator deltaPropagator, SynchronizationArtifactDeltaEventPublisher deltaEventPublisher,
            SynchronizationRouteContainmentService containmentService, ChangePropagationTraceService traceService,
            ArtifactPlanComputer artifactPlanComputer, SynchronizationPlanComputer synchronizationPlanComputer,
            MissingStoredArtifactUpdater missingStoredArtifactUpdater,
            SynchronizationArtifactRetriever artifactRetriever,
            MissingStoredArtifactStrategyStorageService missingStoredArtifactStrategyStorageService,
            SynchronizationArtifactStorageService synchronizationArtifactStorageService,
            ArtifactUpdater artifactUpdater, BidirectionalArtifactUpdater bidirectionalArtifactUpdater,
            JointArtifactTracker jointArtifactTracker, TransactionalExecutor transactionExecutor,
            TransactionService transactionService, CollectionArtifactFactory collectionArtifactFactory) {
        this.artifactStorageService = artifactStorageService;
        this.logicalArtifactProvider = logicalArtifactProvider;
        this.synchronizationContextService = synchronizationContextService;
        this.fieldFlowService = fieldFlowService;
        this.artifactChangeComputer = artifactChangeComputer;
        this.logicalArtifactPreprocessor = logicalArtifactPreprocessor;
        this.deltaPropagator = deltaPropagator;
        this.deltaEventPublisher = deltaEventPublisher;
        this.containmentService = containmentService;
        this.traceService = traceService;
        this.artifactPlanComputer = artifactPlanComputer;
        this.synchronizationPlanComputer = synchronizationPlanComputer;
        this.missingStoredArtifactUpdater = missingStoredArtifactUpdater;
        this.artifactRetriever = artifactRetriever;
        this.missingStoredArtifactStrategyStorageService = missingStoredArtifactStrategyStorageService;
        this.synchronizationArtifactStorageService = synchronizationArtifactStorageService;
        this.artifactUpdater = artifactUpdater;
        this.bidirectionalArtifactUpdater = bidirectionalArtifactUpdater;
        this.jointArtifactTracker = jointArtifactTracker;
        this.transactionExecutor = transactionExecutor;
        this.transactionService = transactionService;
        this.collectionArtifactFactory = collectionArtifactFactory;
    }
}

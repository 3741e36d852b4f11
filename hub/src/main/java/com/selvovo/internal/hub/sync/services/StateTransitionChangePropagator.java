/*
 * Applies state transitions to a target artifact after synchronization and records what they
 * changed. The context overload unpacks a SynchronizationContext and delegates to the full
 * overload. That overload loads the target artifact, asks StateTransitionService to apply the
 * transitions, and traces the result. When transitions were performed, it records an update
 * change, notifies the observer executor, and registers an after-transaction action. That action
 * rewrites the stored copy so fields touched by transitions are not detected again as changes. Any
 * exception the result captured is handled last, after all of that recording.
 */
package com.selvovo.internal.hub.sync.services;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifact.StoredArtifact;
import com.selvovo.hub.artifactevent.ArtifactChange;
import com.selvovo.hub.artifactevent.ArtifactDeltaEvent;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.statetransition.TransitionResult;
import com.selvovo.hub.transaction.TransactionService;
import com.selvovo.internal.hub.sync.storage.StoredArtifactFieldUpdater;
import com.selvovo.services.artifact.event.ArtifactChangeService;
import com.selvovo.services.artifact.event.ArtifactChangeTrackingService;
import com.selvovo.services.artifact.event.ArtifactEventTraceService;
import com.selvovo.services.license.IntegrationArtifactObserverExecutor;
import com.selvovo.services.mapping.statetransition.StateTransitionFieldMappingComputer;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import lombok.NonNull;

import org.springframework.stereotype.Component;

@Component
class StateTransitionChangePropagator {
	private final StateTransitionService stateTransitionService;
	private final CollectionPartitionService collectionPartitionService;
	private final ArtifactChangeTrackingService changeTrackingService;
	private final ArtifactChangeService artifactChangeService;
	private final StoredArtifactFieldUpdater storedArtifactFieldUpdater;
	private final ArtifactStorageService artifactStorageService;
	private final StateTransitionFieldMappingComputer stateTransitionFieldMappingComputer;
	private final TransactionService transactionService;
	private final SynchronizationArtifactRetriever artifactRetriever;
	private final ArtifactEventTraceService traceService;
	private final IntegrationArtifactObserverExecutor integrationArtifactObserverExecutor;

	@Inject
	StateTransitionChangePropagator(StateTransitionService stateTransitionService,
			CollectionPartitionService repositoryCollectionService, ArtifactChangeTrackingService changeTrackingService,
			ArtifactChangeService artifactChangeService, StoredArtifactFieldUpdater storedArtifactFieldUpdater,
			ArtifactStorageService artifactStorageService,
			StateTransitionFieldMappingComputer stateTransitionFieldMappingComputer,
			TransactionService transactionService, SynchronizationArtifactRetriever artifactRetriever,
			ArtifactEventTraceService traceService, @NonNull IntegrationArtifactObserverExecutor integrationArtifactObserverExecutor) {
		// Each checkNotNull throws NullPointerException during construction, so a missing
		// dependency fails at wiring time rather than on first use.
		this.stateTransitionService = Preconditions.checkNotNull(stateTransitionService);
		this.collectionPartitionService = Preconditions.checkNotNull(repositoryCollectionService);
		this.changeTrackingService = Preconditions.checkNotNull(changeTrackingService);
		this.artifactChangeService = Preconditions.checkNotNull(artifactChangeService);
		this.storedArtifactFieldUpdater = Preconditions.checkNotNull(storedArtifactFieldUpdater);
		this.artifactStorageService = Preconditions.checkNotNull(artifactStorageService);
		this.stateTransitionFieldMappingComputer = Preconditions.checkNotNull(stateTransitionFieldMappingComputer);
		this.transactionService = Preconditions.checkNotNull(transactionService);
		this.artifactRetriever = Preconditions.checkNotNull(artifactRetriever);
		this.traceService = Preconditions.checkNotNull(traceService);
		// This dependency has no checkNotNull because Lombok's @NonNull on the constructor
		// parameter already generates the null check.
		this.integrationArtifactObserverExecutor = integrationArtifactObserverExecutor;
	}

	/**
	 * Propagate state transitions to the targetHandle using the synchronization context
	 */
	void propagateStateTransition(ArtifactHandle targetHandle, ArtifactDeltaEvent deltaEvent,
			SynchronizationContext synchronizationContext) {

		// Optional.of throws NullPointerException if the context's artifact has no source
		// artifact, so this path requires one.
		propagateStateTransition(synchronizationContext.getIntegration(),
				synchronizationContext.getTargetCollection(),
				synchronizationContext.getTargetCollectionPartitionId(),
				synchronizationContext.getEffectiveMappingToTarget(),
				Optional.of(synchronizationContext.getArtifact().getSourceArtifact()),
				synchronizationContext.getLogicalArtifact(), targetHandle, deltaEvent);
	}

	/**
	 * Propagate state transitions to the artifact described by the targetHandle
	 */
	void propagateStateTransition(Integration integration, RepositoryCollection targetCollection,
			Optional<String> targetCollectionPartitionId, ArtifactAndModelMapping effectiveMappingToTarget,
			Optional<Artifact> sourceArtifact, LogicalArtifact sourceLogicalArtifact, ArtifactHandle targetHandle,
			ArtifactDeltaEvent deltaEvent) {
		// The target is loaded by handle within the target collection and partition, and only its
		// repository-level source artifact is used.
		Artifact targetArtifact = artifactRetriever
				.retrieveArtifact(targetHandle, targetCollection.getId(), targetCollectionPartitionId, integration)
				.getSourceArtifact();

		// Transitions are computed from the source's logical artifact against the target's current
		// state, using the effective mapping toward the target.
		TransitionResult transitionResult = stateTransitionService.applyStateTransitions(integration, targetCollection,
				effectiveMappingToTarget, sourceLogicalArtifact, targetArtifact);

		// Tracing happens before the early return, so a result that did nothing is still logged.
		traceService.logTransitionResult(transitionResult);

		// When nothing happened, nothing is tracked or stored, and the exception check at the end
		// is skipped as well.
		if (transitionResult.didNothing()) {
			return;
		}

		// A result that did something but has an empty transitions list reaches only the exception
		// check below.
		if (!transitionResult.getTransitionsPerformed().isEmpty()) {
			trackArtifactChange(integration, sourceArtifact, deltaEvent, transitionResult, transitionResult
					.getArtifactDelta());
			// Observers receive the source artifact when one is present, and otherwise the logical
			// artifact; the cast to Entity gives both branches one type.
			integrationArtifactObserverExecutor.artifactProcessedWithChanges(
					sourceArtifact.map(Entity.class::cast)
							.orElse(sourceLogicalArtifact),
					transitionResult.getArtifactDelta().toArtifact());
			// Storing is deferred until after the transaction, and the lambda captures this
			// transition result, so the stored copy is updated from the delta computed here.
			transactionService.addAfterTransactionAction(() -> storeChangesToArtifact(integration, targetCollection,
					sourceLogicalArtifact, transitionResult));
		}

		// The captured exception goes to CheckedExecutor.propagate only after tracking and
		// scheduling, so transitions that did succeed are still recorded and stored.
		transitionResult.encounteredException().ifPresent(CheckedExecutor::propagate);
	}

	private void trackArtifactChange(Integration integration, Optional<Artifact> sourceArtifact,
			ArtifactDeltaEvent event, TransitionResult transitionResult, ArtifactDelta artifactDeltaOfTransitions) {
		// The update change is built from the delta in artifact form, the delta itself, and the
		// list of transitions performed. It is then attached to the incoming event for this
		// integration.
		ArtifactChange updateRepresentingTransitions = artifactChangeService.createUpdateChange(sourceArtifact,
				artifactDeltaOfTransitions.toArtifact(), artifactDeltaOfTransitions, transitionResult
						.getTransitionsPerformed());
		changeTrackingService.addArtifactChange(integration, event, updateRepresentingTransitions);
	}

	private void storeChangesToArtifact(Integration integration, RepositoryCollection targetCollection,
			LogicalArtifact sourceLogicalArtifact, TransitionResult transitionResult) {
		// The stored copy is looked up by the handle of the post-transition artifact. If there is
		// no stored copy, there is nothing to rewrite and the method returns quietly.
		Optional<StoredArtifact> storedArtifact = artifactStorageService.retrieveArtifact(integration, transitionResult
				.getArtifactDelta().toArtifact().toHandle());
		if (!storedArtifact.isPresent()) {
			return;
		}
		ensureStoredArtifactHasUpToDateTransitionChanges(integration, targetCollection, sourceLogicalArtifact,
				transitionResult, storedArtifact);
	}

	private void ensureStoredArtifactHasUpToDateTransitionChanges(Integration integration,
			RepositoryCollection targetCollection, LogicalArtifact sourceLogicalArtifact,
			TransitionResult transitionResult, Optional<StoredArtifact> storedArtifact) {
		// The set named for exclusion is the set handed to the updater. As the trace message below
		// states, writing these fields into the stored copy keeps their changes from being
		// detected again.
		Set<Field<?>> fieldsToUpdate = computeFieldsToExcludeFromBacksync(targetCollection, transitionResult);
		storedArtifactFieldUpdater.retrieveAndStoreArtifactWithOriginalStateAndFieldValues(integration,
				targetCollection, sourceLogicalArtifact, transitionResult.getArtifactDelta().toArtifact(),
				storedArtifact.get(), fieldsToUpdate);
		// Logs only when there are fields, joined in brackets, for example "[status, resolution]".
		if (!fieldsToUpdate.isEmpty()) {
			traceService.logTraceProcessing("Preventing redetection of changes to fields used in transitions: %s",
					fieldsToUpdate.stream().map(Field::logIdentity).collect(Collectors.joining(", ", "[", "]")));
		}
	}

	private Set<Field<?>> computeFieldsToExcludeFromBacksync(RepositoryCollection targetCollection,
			TransitionResult transitionResult) {
		// Guava's Sets.union returns an unmodifiable view, and a field in both sets appears once.
		// For example, changed {status} plus mapped {status, resolution} gives {status,
		// resolution}.
		return Sets.union(transitionResult.getChangedFields(), repositoryFieldsMappedToModelFieldsInTransition(
				transitionResult.getArtifactDelta().toArtifact(), targetCollection));
	}

	private Set<Field<?>> repositoryFieldsMappedToModelFieldsInTransition(Artifact artifact,
			RepositoryCollection collection) {
		Schema repositoryArtifactSchema = artifact.getSchema();
		// The field mapping is read from the collection's exemplar partition, so the same fields
		// are used whichever partition holds the artifact.
		CollectionPartition exemplarPartition = collectionPartitionService.getExemplarCollectionPartition(collection);
		// The computer's result is collected into a Set so that it can be passed to Sets.union.
		return stateTransitionFieldMappingComputer.getRepositoryFieldsUsedInTransitions(exemplarPartition,
				repositoryArtifactSchema).stream().collect(Collectors.toSet());
	}
}

/*
 * Pushes entity-list field changes from a source artifact into a target collection artifact and
 * records the outcome. propagateChanges first loads the target. It then runs the shared transform
 * under a reverse synchronization context to find target-side deltas. Next it lets a subclass
 * apply its entities through propagateEntities. It publishes one delta event per target-side delta
 * and tracks one change per applied delta. Subclasses supply propagateEntities and may replace
 * getFieldFlow.
 */
package com.selvovo.internal.hub.sync.services;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifact.StoredArtifact;
import com.selvovo.hub.artifactevent.ArtifactDeltaEvent;
import com.selvovo.hub.artifactevent.LogicalArtifactProvider;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.CollectionArtifact;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.internal.hub.sync.services.EntityFieldTransform.TransformResult;
import com.selvovo.services.artifact.event.ArtifactChangeService;
import com.selvovo.services.artifact.event.ArtifactChangeTrackingService;
import com.selvovo.services.executor.RetryableContextService;
import com.selvovo.services.integration.EntityFieldFlow;
import com.selvovo.services.license.IntegrationArtifactObserverExecutor;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

public abstract class EntityFieldChangePropagator {

	private final ArtifactChangeService changeService;
	private final LogicalArtifactProvider logicalArtifactProvider;
	private final SynchronizationContextService synchronizationContextService;
	private final EntityFieldTransform<?> transform;
	private final ArtifactChangeTrackingService changeTrackingService;
	private final SynchronizationArtifactRetriever artifactRetriever;
	/**
	 * The protected fields from here down are visible to subclasses for use in propagateEntities;
	 * some, such as artifactStorageService and deltaEventPublisher, are also used by this class's
	 * own steps.
	 */
	protected final ArtifactServiceLocator artifactServiceLocator;
	protected final ArtifactStorageService artifactStorageService;
	protected final SynchronizationArtifactDeltaEventPublisher deltaEventPublisher;
	protected final RetryableContextService retryableContextService;
	protected final RepositoryCollectionService repositoryCollectionService;
	protected final IntegrationArtifactObserverExecutor integrationArtifactObserverExecutor;

	protected EntityFieldChangePropagator(ArtifactChangeTrackingService changeTrackingService,
			ArtifactChangeService changeService, ArtifactServiceLocator artifactServiceLocator,
			ArtifactStorageService artifactStorageService, LogicalArtifactProvider logicalArtifactProvider,
			SynchronizationArtifactDeltaEventPublisher deltaEventPublisher,
			SynchronizationContextService synchronizationContextService,
			RepositoryCollectionService repositoryCollectionService, EntityFieldTransform<?> transform,
			RetryableContextService retryableContextService, SynchronizationArtifactRetriever artifactRetriever,
			@NonNull IntegrationArtifactObserverExecutor integrationArtifactObserverExecutor) {
		// Each collaborator except the observer executor is checked with Guava, so a missing
		// dependency fails at construction rather than partway through a synchronization.
		this.changeTrackingService = checkNotNull(changeTrackingService);
		this.changeService = checkNotNull(changeService);
		this.artifactServiceLocator = checkNotNull(artifactServiceLocator);
		this.artifactStorageService = checkNotNull(artifactStorageService);
		this.logicalArtifactProvider = checkNotNull(logicalArtifactProvider);
		this.deltaEventPublisher = checkNotNull(deltaEventPublisher);
		this.synchronizationContextService = checkNotNull(synchronizationContextService);
		this.repositoryCollectionService = checkNotNull(repositoryCollectionService);
		this.artifactRetriever = checkNotNull(artifactRetriever);
		this.transform = checkNotNull(transform);
		this.retryableContextService = checkNotNull(retryableContextService);
		// No Guava check here because Lombok's @NonNull on the parameter already inserts a null
		// check that throws NullPointerException.
		this.integrationArtifactObserverExecutor = integrationArtifactObserverExecutor;

	}

	public void propagateChanges(Artifact sourceArtifact, ArtifactHandle targetHandle, ArtifactDeltaEvent deltaEvent,
			SynchronizationContext synchronizationContext) {
		checkNotNull(sourceArtifact);
		checkNotNull(targetHandle);
		checkNotNull(deltaEvent);
		checkNotNull(synchronizationContext);

		// If the target no longer exists this throws TargetArtifactRemovedException, so nothing is
		// propagated, published or tracked for it.
		CollectionArtifact targetArtifact = retrieveArtifact(synchronizationContext, targetHandle);

		// Compute unapplied deltas from the target, which need to be published (back) to the source.
		List<LogicalArtifactDelta> unappliedDeltasFromTarget = computeUnappliedDeltasFromTarget(synchronizationContext,
				targetArtifact);
		// Runs after the reverse deltas are computed, so those deltas come from the target as
		// loaded above, before propagateEntities runs. The subclass receives the underlying
		// artifact of the collection artifact, not the collection wrapper.
		List<ArtifactDelta> appliedDeltas = propagateEntities(synchronizationContext, deltaEvent,
				targetArtifact.getSourceArtifact());

		publishDeltaEventsForTargetChanges(synchronizationContext, deltaEvent, targetArtifact.getSourceArtifact(),
				unappliedDeltasFromTarget);

		trackChange(synchronizationContext, deltaEvent, targetArtifact.getSourceArtifact(), appliedDeltas);

		// The observer is notified only when the subclass applied at least one delta, so a
		// propagation that changed nothing does not report the artifact as processed with changes.
		if (!appliedDeltas.isEmpty()) {
			integrationArtifactObserverExecutor.artifactProcessedWithChanges(sourceArtifact,
					targetArtifact.getSourceArtifact());
		}
	}

	protected abstract List<ArtifactDelta> propagateEntities(SynchronizationContext synchronizationContext,
			ArtifactDeltaEvent deltaEvent, Artifact sourceArtifact);

	/**
	 * Builds a context for the opposite direction from the target's logical artifact and its
	 * stored copy, which is empty if none is stored. It then runs the transform with no additional
	 * delta, so the transform's pending-entity step is skipped. Because TransformResult drops
	 * empty deltas, the list holds only non-empty ones. A target whose schema lacks the template
	 * field, or whose flow is off, yields an empty list.
	 */
	List<LogicalArtifactDelta> computeUnappliedDeltasFromTarget(SynchronizationContext synchronizationContext,
			CollectionArtifact targetArtifact) {
		LogicalArtifact targetLogicalArtifact = logicalArtifactProvider
				.computeLogicalArtifactFromCollectionArtifact(targetArtifact);
		Optional<StoredArtifact> storedArtifact = artifactStorageService.retrieveArtifact(
				synchronizationContext.getIntegration(), targetArtifact.getSourceArtifact().toHandle());
		SynchronizationContext reverseSynchronizationContext = synchronizationContextService.createReverseContext(
				targetArtifact, targetLogicalArtifact, storedArtifact, targetArtifact.getSourceArtifact(),
				synchronizationContext);

		// Uses getFieldFlow with the reverse context, so a subclass override also governs this
		// direction.
		TransformResult result = transform.transform(reverseSynchronizationContext, targetLogicalArtifact,
				getFieldFlow(reverseSynchronizationContext), Optional.empty());
		return result.getUnappliedDeltas();
	}

	/**
	 * Other exceptions from the retriever pass through unchanged; only the not-found case is
	 * remapped.
	 */
	CollectionArtifact retrieveArtifact(SynchronizationContext synchronizationContext, ArtifactHandle targetHandle)
			throws TargetArtifactRemovedException {
		try {
			return artifactRetriever.retrieveArtifact(
					targetHandle,
					synchronizationContext.getTargetCollection().getId(),
					synchronizationContext.getTargetCollectionPartitionId(),
					synchronizationContext.getIntegration());
		} catch (ArtifactNotFoundException e) {
			// Carries the handle's display string and keeps the original exception as the cause.
			throw new TargetArtifactRemovedException(targetHandle.getDisplayString(), e);
		}
	}

	/**
	 * The change source is the context artifact's underlying artifact and the target is the
	 * artifact passed in. Each applied delta becomes a separate update change under the same delta
	 * event, and an empty list records nothing.
	 */
	void trackChange(SynchronizationContext synchronizationContext, ArtifactDeltaEvent deltaEvent,
			Artifact targetArtifact, List<ArtifactDelta> appliedDeltas) {
		appliedDeltas.forEach(delta -> {
			changeTrackingService.addArtifactChange(synchronizationContext.getIntegration(), deltaEvent,
					changeService.createUpdateChange(
							Optional.of(synchronizationContext.getArtifact().getSourceArtifact()),
							targetArtifact, delta));
		});

	}

	/**
	 * Overridable hook; the default wraps the context's field flow as an EntityFieldFlow.
	 */
	protected EntityFieldFlow getFieldFlow(SynchronizationContext synchronizationContext) {
		return EntityFieldFlow.create(synchronizationContext.getFieldFlow());
	}

	/**
	 * Publishes one event per target-side delta into the target collection and partition. Each
	 * event is keyed by the handle of the target's underlying artifact and tied to the triggering
	 * event; an empty list publishes nothing.
	 */
	private void publishDeltaEventsForTargetChanges(SynchronizationContext synchronizationContext,
			ArtifactDeltaEvent deltaEvent, Artifact targetArtifact, List<LogicalArtifactDelta> targetDeltas) {
		targetDeltas.forEach(delta -> {
			deltaEventPublisher.publishDeltaEvent(
					synchronizationContext.getIntegration(),
					deltaEvent,
					synchronizationContext.getTargetCollection().getId(),
					targetArtifact.toHandle(),
					delta,
					synchronizationContext.getTargetCollectionPartitionId());
		});
	}
}

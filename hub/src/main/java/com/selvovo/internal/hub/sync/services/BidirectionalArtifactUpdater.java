/*
 * Runs a two-way synchronization step for one artifact pair: changes flow from the source into the
 * target, then from the (possibly updated) target back into the source. The public entry point
 * computes route containment once and uses it for both directions, with the source plan for the
 * forward pass and the target plan for the reverse pass. Each pass is skipped when its plan has no
 * fields to propagate and containment does not touch that side. Delta events for the reverse pass
 * are published inside it, while those for the forward pass are published only after the reverse
 * pass has finished.
 */
package com.selvovo.internal.hub.sync.services;

import com.selvovo.artifacts.Artifact;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifact.StoredArtifact;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.collection.artifacts.CollectionArtifact;
import com.selvovo.hub.integration.Integration;

import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
class BidirectionalArtifactUpdater {

	private final ArtifactStorageService artifactStorageService;
	private final SynchronizationContextService synchronizationContextService;
	private final SynchronizationArtifactDeltaEventPublisher deltaEventPublisher;
	private final RouteContainmentComputer routeContainmentComputer;
	private final ArtifactUpdater artifactUpdater;

	BidirectionalArtifactUpdater(ArtifactStorageService artifactStorageService,
			SynchronizationContextService synchronizationContextService,
			SynchronizationArtifactDeltaEventPublisher deltaEventPublisher,
			RouteContainmentComputer routeContainmentComputer, ArtifactUpdater artifactUpdater) {
		super();
		this.artifactStorageService = artifactStorageService;
		this.synchronizationContextService = synchronizationContextService;
		this.deltaEventPublisher = deltaEventPublisher;
		this.routeContainmentComputer = routeContainmentComputer;
		this.artifactUpdater = artifactUpdater;
	}

	void propagateChangesFromSourceToTargetAndBack(ArtifactEvent event, CollectionArtifact initialTargetArtifact,
			Optional<StoredArtifact> storedTargetArtifact, Optional<LogicalArtifact> synchronizationTarget,
			SynchronizationContext context, SynchronizationPlan synchronizationPlan,
			Optional<LogicalArtifactDelta> additionalDeltaToApply) {
		// Containment is computed from the original source artifact. Its affectsSource flag gates
		// the forward pass and its affectsTarget flag gates the reverse pass, so one containment
		// change can force a pass even when the plan lists no fields.
		RouteContainmentComputer.RouteContainment routeContainment = routeContainmentComputer.getRouteContainment(
				initialTargetArtifact.getSourceArtifact(), context, synchronizationPlan);

		CollectionArtifact targetArtifact = initialTargetArtifact;
		boolean alreadyTrackedPersons = false;
		// The forward pass always asks applyChanges to track persons (final argument true). When
		// it runs, its result replaces targetArtifact, so the reverse pass reads the freshly
		// updated target instead of the initial one.
		Optional<ArtifactUpdater.UpdatedArtifact> updatedArtifact = propagateChangesFromSourceToTarget(event,
				initialTargetArtifact, synchronizationTarget, context, synchronizationPlan.getSourcePlan(),
				additionalDeltaToApply, routeContainment.affectsSource());
		if (updatedArtifact.isPresent()) {
			targetArtifact = updatedArtifact.get().updatedArtifact;
			alreadyTrackedPersons = true;
		}
		// Passing !alreadyTrackedPersons means persons are tracked at most once per call. If the
		// forward pass applied changes, the reverse pass gets false; if the forward pass was
		// skipped, the reverse pass gets true.
		propagateChangesFromTargetToSource(event, initialTargetArtifact.getSourceArtifact(), targetArtifact,
				storedTargetArtifact, context, synchronizationPlan.getTargetPlan(), routeContainment.affectsTarget(),
				!alreadyTrackedPersons);
		// Forward delta events go out only when the forward pass ran, and only after the reverse
		// pass has completed. They are keyed by the original source artifact, source collection
		// and partition.
		if (updatedArtifact.isPresent()) {
			deltaEventPublisher.publishDeltaEvents(context.getIntegration(), event, context.getArtifact()
					.getSourceArtifact().toHandle(), context.getSourceCollection().getId(),
					updatedArtifact.get().appliedChanges.preprocessingResult, context.getSourceCollectionPartitionId());
		}
	}

	private Optional<ArtifactUpdater.UpdatedArtifact> propagateChangesFromSourceToTarget(ArtifactEvent event,
			CollectionArtifact targetArtifact, Optional<LogicalArtifact> synchronizationTarget,
			SynchronizationContext context, ArtifactSynchronizationPlan sourceArtifactPlan,
			Optional<LogicalArtifactDelta> additionalDeltaToApply, boolean routeContainmentAffected) {
		// An empty result tells the caller that nothing was applied, which leaves targetArtifact
		// at its initial value and lets the reverse pass track persons.
		if (sourceArtifactPlan.getAllLogicalArtifactFieldsToPropagate().isEmpty() && !routeContainmentAffected) {
			return Optional.empty();
		}
		return Optional.of(artifactUpdater.applyChanges(event, context, targetArtifact, synchronizationTarget,
				sourceArtifactPlan, additionalDeltaToApply, routeContainmentAffected, true));
	}

	private void propagateChangesFromTargetToSource(ArtifactEvent event, Artifact initialTargetArtifact,
			CollectionArtifact targetArtifact, Optional<StoredArtifact> storedTargetArtifact,
			SynchronizationContext context, ArtifactSynchronizationPlan targetArtifactPlan,
			boolean routeContainmentAffected, boolean trackPersons) {

		// This is the same guard as the forward pass, checked against the target plan and the
		// target side of containment.
		if (targetArtifactPlan.getAllLogicalArtifactFieldsToPropagate().isEmpty() && !routeContainmentAffected) {
			return;
		}
		Integration integration = context.getIntegration();
		// The logical artifact for the target's source artifact must already be stored, because
		// get() throws NoSuchElementException when it is empty. The reverse target, taken from the
		// original source artifact, may be absent and is passed on as an Optional.
		LogicalArtifact reverseSynchronizationSource = artifactStorageService.retrieveLogicalArtifact(integration,
				initialTargetArtifact.toHandle()).get();
		Optional<LogicalArtifact> reverseSynchronizationTarget = artifactStorageService.retrieveLogicalArtifact(
				integration, context.getArtifact().getSourceArtifact().toHandle());

		SynchronizationContext reverseSynchronizationContext = synchronizationContextService.createReverseContext(
				targetArtifact, reverseSynchronizationSource, storedTargetArtifact, initialTargetArtifact, context);

		// Roles swap here: the collection artifact from the original context is the one being
		// updated, under the reverse context, with no additional delta.
		ArtifactUpdater.UpdatedArtifact updatedArtifact = artifactUpdater.applyChanges(event,
				reverseSynchronizationContext, context.getArtifact(), reverseSynchronizationTarget,
				targetArtifactPlan, Optional.empty(), routeContainmentAffected, trackPersons);
		// Reverse events are keyed by the target's source handle and by the reverse context's
		// source collection and partition, which mirrors the forward publication.
		deltaEventPublisher.publishDeltaEvents(integration, event, targetArtifact.getSourceArtifact().toHandle(),
				reverseSynchronizationContext.getSourceCollection().getId(),
				updatedArtifact.appliedChanges.preprocessingResult,
				reverseSynchronizationContext.getSourceCollectionPartitionId());
	}
}

/*
 * Applies a synchronization plan to a target artifact in its repository and records the outcome.
 * applyChanges asks AppliedChangesComputer for the target delta, then updateArtifact pushes that
 * delta through the repository's ArtifactService and logs trace entries. When the delta is
 * non-empty, the artifact is retrieved again and its revision stored. The post-update steps then
 * run in order: storage, change tracking, optional person tracking, observer notification and
 * recursive event publication. If the update throws, the revision is still retrieved and stored
 * before the original exception is rethrown.
 */
package com.selvovo.internal.hub.sync.services;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.artifact.ArtifactRevisionStorageService;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.LogicalArtifactProvider;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.CollectionArtifact;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.transaction.TransactionalExecutor;
import com.selvovo.internal.hub.sync.services.AppliedChangesComputer.AppliedChanges;
import com.selvovo.internal.hub.sync.storage.PostUpdateArtifactStorageService;
import com.selvovo.services.license.IntegrationArtifactObserverExecutor;

import java.util.Optional;
import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor(access = AccessLevel.PACKAGE)
class ArtifactUpdater {
	private final Logger logger = LoggerFactory.getLogger(ArtifactUpdater.class);
	private final ChangePropagationTrackingService trackingService;
	private final SynchronizationArtifactRetriever artifactRetriever;
	private final ArtifactRevisionStorageService artifactRevisionStorageService;
	private final ArtifactServiceLocator artifactServiceLocator;
	private final LogicalArtifactProvider logicalArtifactProvider;
	private final ChangePropagationTraceService traceService;
	private final TransactionalExecutor transactionalExecutor;
	private final PostUpdateArtifactStorageService postUpdateArtifactStorageService;
	private final RecursiveEventGenerator recursiveEventGenerator;
	private final AppliedChangesComputer appliedChangesComputer;
	private final IntegrationArtifactObserverExecutor integrationArtifactObserverExecutor;

	/**
	 * Computes the applied changes once and passes them both to the update and into the returned
	 * UpdatedArtifact, so callers see the same delta that was written.
	 */
	UpdatedArtifact applyChanges(ArtifactEvent event, SynchronizationContext context,
			CollectionArtifact targetArtifact, Optional<LogicalArtifact> synchronizationTarget,
			ArtifactSynchronizationPlan synchronizationPlan, Optional<LogicalArtifactDelta> additionalDeltaToApply,
			boolean routeContainmentAffected, boolean trackPersons) {
		AppliedChanges changes = appliedChangesComputer.computeAppliedChanges(event,
				targetArtifact.getSourceArtifact(),
				synchronizationTarget, context, synchronizationPlan, additionalDeltaToApply, routeContainmentAffected);
		CollectionArtifact updatedArtifact = updateArtifact(event, targetArtifact, context, synchronizationPlan,
				changes, trackPersons);
		return new UpdatedArtifact(updatedArtifact, changes);
	}

	/**
	 * Returns the freshly retrieved artifact when the delta had changes. For an empty delta it
	 * returns the given targetArtifact untouched and runs none of the post-update steps.
	 */
	CollectionArtifact updateArtifact(ArtifactEvent event, CollectionArtifact targetArtifact,
			SynchronizationContext context, ArtifactSynchronizationPlan sourceArtifactPlan, AppliedChanges changes,
			boolean trackPersons) {
		Integration integration = context.getIntegration();

		ArtifactService artifactService = artifactServiceLocator
				.getArtifactService(targetArtifact.getSourceArtifact().getRepositoryHandle());

		// On failure, the artifact revision is still stored before rethrowing
		ArtifactDelta updateDelta = null;
		try {
			updateDelta = updateArtifact(targetArtifact.getSourceArtifact(), context, sourceArtifactPlan, changes,
					integration, artifactService);
		} catch (RuntimeException exceptionOnUpdate) {
			// The nested try keeps a failure while re-retrieving or storing the revision from
			// hiding the update failure. It is attached as a suppressed exception and the original
			// is rethrown.
			try {
				retrieveArtifactAndStoreRevisionAfterUpdateRegardlessOfSuccess(integration, targetArtifact,
						context);
			} catch (RuntimeException exceptionOnRetrieve) {
				exceptionOnUpdate.addSuppressed(exceptionOnRetrieve);
			}
			throw exceptionOnUpdate;
		}

		// updateDelta cannot be null here, because every failure path above rethrows.
		if (!updateDelta.isEmpty()) {
			// The artifact is retrieved again so that the stored revision and the post-update
			// steps use the repository's state after the write, not the object from before it.
			CollectionArtifact artifact = retrieveArtifactAndStoreRevisionAfterUpdateRegardlessOfSuccess(integration,
					targetArtifact, context);
			storeArtifactAfterSuccessfulUpdate(event, context, trackPersons, integration,
					Preconditions.checkNotNull(updateDelta), artifact);
			return artifact;
		}
		return targetArtifact;
	}

	private ArtifactDelta updateArtifact(Artifact targetArtifact, SynchronizationContext context,
			ArtifactSynchronizationPlan sourceArtifactPlan, AppliedChanges changes, Integration integration,
			ArtifactService artifactService) {
		ArtifactDelta updateDelta = updateArtifact(integration, artifactService, changes);
		// Trace logging of applied changes happens only when the delta reports changed fields. The
		// fields logged are those recorded in the plan's change fields, not those in the delta.
		if (!updateDelta.getChangedFields().isEmpty()) {
			ArtifactChangeFields artifactChangeFields = sourceArtifactPlan.getArtifactChangeFields();
			Set<Field<?>> changedSourceFields = artifactChangeFields.getChangedFields();
			Set<FieldDescriptor<?>> changedJointFields = artifactChangeFields.getChangedJointFields();
			traceService.logChangesApplied(changedSourceFields,
					changedJointFields, context, targetArtifact);
		}
		return updateDelta;
	}

	ArtifactDelta updateArtifact(Integration integration, ArtifactService artifactService, AppliedChanges changes) {
		ArtifactDelta delta = changes.targetArtifactDelta;

		Artifact artifact = delta.toArtifact();

		// The copy runs before the empty check, so the delta's artifact is aligned with the
		// repository schema scope even when nothing will be written. Only equivalent fields are
		// copied, target fields the scope lacks are skipped, and already-populated fields are not
		// overwritten.
		ArtifactSchemaScope schemaScope = artifactService.getArtifactSchemaScope();

		// explicitly copy the equivalent fields into the target schema scope
		EntityAttributeCopier.from(artifact).to(schemaScope).equivalentFieldsOnly().skipMissingTargetFields()
				.skipPopulatedFields().copy();

		if (delta.isEmpty()) {
			logger.trace("Empty delta for artifact {} for Integration {}", artifact.toHandle(), integration.getId());
		} else {
			// The capability check applies only when there is something to write. An unsupported
			// update fails with UpdateNotSupportedException before any repository call.
			if (!artifactService.getArtifactServiceCapabilities(schemaScope).supportsUpdateArtifact()) {
				throw new UpdateNotSupportedException();
			}

			artifactService.updateArtifact(delta);
			traceService.updatedArtifact(delta);
		}
		return delta;
	}

	private CollectionArtifact retrieveArtifactAndStoreRevisionAfterUpdateRegardlessOfSuccess(
			final Integration integration, final CollectionArtifact targetArtifact,
			final SynchronizationContext context) {
		// The lookup is scoped to the target collection and partition from the context, using the
		// handle of the artifact that was updated.
		final CollectionArtifact updatedArtifact = artifactRetriever.retrieveArtifact(
				targetArtifact.getSourceArtifact().toHandle(),
				context.getTargetCollection().getId(), context.getTargetCollectionPartitionId(),
				context.getIntegration());
		// Revision storage goes through the executor's independent transaction. The callable
		// returns an empty Optional because only its side effect is needed.
		transactionalExecutor.invokeInIndependentTransaction(() -> {
			artifactRevisionStorageService.store(integration, updatedArtifact.getSourceArtifact());
			return Optional.empty();
		});
		return updatedArtifact;
	}

	/**
	 * The logical artifact is recomputed from the re-retrieved artifact and the target collection,
	 * and that one value is shared by the storage step and the recursive event.
	 */
	private void storeArtifactAfterSuccessfulUpdate(ArtifactEvent event, SynchronizationContext context,
			boolean trackPersons, Integration integration, ArtifactDelta updateDelta,
			CollectionArtifact collectionArtifact) {
		Artifact artifact = collectionArtifact.getSourceArtifact();
		RepositoryCollection collection = context.getTargetCollection();
		LogicalArtifact logicalArtifact = logicalArtifactProvider.computeLogicalArtifactFromArtifact(artifact,
				collection);

		postUpdateArtifactStorageService.storeArtifactAfterSuccessfulUpdate(integration, collection,
				updateDelta, artifact, logicalArtifact, context.getFieldFlow());

		trackingService.trackArtifactChangeAfterUpdate(event, artifact, context, updateDelta);

		// Person tracking pairs the context's source artifact with the updated target artifact and
		// runs only when the caller asks for it.
		if (trackPersons) {
			trackingService.trackPersonsAfterUpdate(integration, context.getArtifact().getSourceArtifact(), artifact,
					context);
		}

		integrationArtifactObserverExecutor
				.artifactProcessedWithChanges(context.getArtifact().getSourceArtifact(), artifact);

		// Recursive event publication is the last step, after storage, tracking and observer
		// notification have completed.
		recursiveEventGenerator.generateAndPublishRecursiveEventAfterUpdate(event, integration, collection, artifact,
				logicalArtifact, collectionArtifact);
	}

	/**
	 * Lombok's NonNull on the fields makes the generated constructor throw a NullPointerException
	 * if either value is null.
	 */
	@AllArgsConstructor
	static class UpdatedArtifact {
		@NonNull
		CollectionArtifact updatedArtifact;
		@NonNull
		AppliedChanges appliedChanges;
	}
}

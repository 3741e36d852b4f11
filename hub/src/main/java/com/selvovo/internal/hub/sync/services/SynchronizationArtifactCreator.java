/*
 * Creates the target artifact for a synchronization event from a preprocessed source and records
 * the result. createAndStoreArtifact computes the creation mapping, calls the
 * ArtifactCreationService, reads the created artifact back, links it to the source through
 * SynchronizationAssociationService, and stores it together with its logical artifact and a
 * revision. If creation is incomplete, the partly created artifact is retrieved and stored in an
 * independent transaction and linked before the exception is rethrown; on other failures after
 * creation returned, only the two handles are linked. An exception always reaches the caller on
 * these failure paths.
 */
package com.selvovo.internal.hub.sync.services;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifact.ArtifactRevisionStorageService;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.LogicalArtifactProvider;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.CollectionArtifact;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.route.RouteTarget;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.transaction.TransactionalExecutor;
import com.selvovo.services.collection.ArtifactCreationResult;
import com.selvovo.services.collection.ArtifactCreationService;
import com.selvovo.services.exceptions.IncompleteArtifactCreationException;
import com.selvovo.services.integration.EntityFieldFlow;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SynchronizationArtifactCreator {
	private final Logger logger = LoggerFactory.getLogger(SynchronizationArtifactCreator.class);

	private final ArtifactCreationService artifactCreationService;
	private final SynchronizationArtifactRetriever artifactRetriever;
	private final SynchronizationAssociationService synchronizationAssociationService;
	private final SynchronizationMappingComputer synchronizationMappingComputer;
	private final ArtifactStorageService artifactStorageService;
	private final ArtifactRevisionStorageService artifactRevisionStorageService;
	private final LogicalArtifactProvider logicalArtifactProvider;
	private final TransactionalExecutor transactionalExecutor;

	public SynchronizationArtifactCreation createAndStoreArtifact(ArtifactEvent event,
			RouteTarget routeTarget,
			SynchronizationContext synchronizationContext,
			PreprocessingResult preprocessedSource,
			EntityFieldFlow fieldFlow,
			CollectionArtifact sourceArtifact) {
		Integration integration = synchronizationContext.getIntegration();

		// Stays null until createArtifact returns, which lets the generic catch tell a failure
		// during creation from a failure in the steps after it.
		ArtifactCreationResult creationResult = null;

		try {
			ArtifactAndModelMapping mappingToApply = synchronizationMappingComputer
					.computeMappingToApplyOnCreation(synchronizationContext);

			// The creation service receives the preprocessed artifact and its unapplied deltas,
			// not the raw source artifact.
			creationResult = artifactCreationService.createArtifact(routeTarget,
					preprocessedSource.getLogicalArtifact(),
					preprocessedSource.getUnappliedDeltas(),
					mappingToApply,
					fieldFlow,
					integration,
					event);

			// Only the handle from the creation result is used; the artifact is read back from the
			// target collection within the route target's partition for the association and
			// storage steps.
			CollectionArtifact createdArtifact = artifactRetriever.retrieveArtifact(
					creationResult.getArtifactHandle(),
					synchronizationContext.getTargetCollection().getId(),
					Optional.of(routeTarget.getCollectionPartitionId()),
					integration);

			synchronizationAssociationService.storeAssociation(integration,
					event,
					sourceArtifact.getSourceArtifact(),
					createdArtifact.getSourceArtifact());

			// Storage runs after the association; if it throws, the generic catch below still
			// stores a handle-based association, so the link is stored twice.
			storeNewlyCreatedArtifact(synchronizationContext, createdArtifact.getSourceArtifact());
			return new SynchronizationArtifactCreation(creationResult, createdArtifact);
		} catch (IncompleteArtifactCreationException e) {
			// even if an artifact creation is incomplete, the partially created artifact
			// and its association are stored
			storeAssociatedArtifact(event, sourceArtifact, synchronizationContext, e, routeTarget);

			// Catch clauses cover only the try block, so a RuntimeException from
			// storeAssociatedArtifact escapes directly and replaces this exception.
			throw e;
		} catch (Exception e) {
			// A non-null result means createArtifact succeeded and a later step such as retrieval
			// failed; the link then uses handles only, since the full created artifact may not
			// have been read. If createArtifact itself threw, nothing is stored.
			if (creationResult != null) {
				// the artifact was created, so we still store an association
				// between the source artifact and the created ArtifactHandle
				synchronizationAssociationService.storeAssociation(integration,
						event,
						sourceArtifact.getSourceArtifact().toHandle(),
						creationResult.getArtifactHandle());
			}
			// Rethrowing a caught Exception compiles without a throws clause because Java's
			// precise rethrow limits it to the exceptions the try block can throw.
			throw e;
		}
	}

	private void storeAssociatedArtifact(ArtifactEvent event,
			CollectionArtifact sourceArtifact,
			SynchronizationContext synchronizationContext,
			IncompleteArtifactCreationException incompleteCreationException,
			RouteTarget routeTarget) {
		Integration integration = synchronizationContext.getIntegration();
		// The handle of the partly created artifact comes from the exception, since createArtifact
		// returned no result.
		ArtifactHandle partiallyCreatedHandle = incompleteCreationException.getArtifactHandle();

		try {
			// The lambda returns the retrieved artifact so the full association can be stored
			// after the independent transaction returns.
			Artifact targetArtifact = transactionalExecutor.invokeInIndependentTransaction(() -> {
				// the partially created target artifact is retrieved and stored
				// in an independent transaction
				Artifact retrievedTargetArtifact = artifactRetriever.retrieveArtifact(partiallyCreatedHandle,
						synchronizationContext.getTargetCollection()
								.getId(),
						Optional.of(routeTarget.getCollectionPartitionId()),
						integration)
						.getSourceArtifact();

				storeNewlyCreatedArtifact(synchronizationContext, retrievedTargetArtifact);
				return retrievedTargetArtifact;
			});
			synchronizationAssociationService.storeAssociation(integration,
					event,
					sourceArtifact.getSourceArtifact(),
					targetArtifact);
		} catch (RuntimeException e) {
			// if an exception is encountered, we still create an association
			// between the source artifact and the partially created ArtifactHandle
			synchronizationAssociationService.storeAssociation(integration,
					event,
					sourceArtifact.getSourceArtifact()
							.toHandle(),
					partiallyCreatedHandle);
			// Also reached when the full-artifact association above throws; the handle-based link
			// is attempted first, then the exception is rethrown.
			throw e;
		}
	}

	/**
	 * Called from both the normal path and the incomplete-creation path, each time with the
	 * freshly retrieved artifact.
	 */
	private void storeNewlyCreatedArtifact(SynchronizationContext synchronizationContext, Artifact createdArtifact) {
		Integration integration = synchronizationContext.getIntegration();
		storeArtifact(createdArtifact, integration, synchronizationContext.getTargetCollection());
		logger.info("Created artifact {} for Integration {}", createdArtifact.toHandle().getDisplayString(),
				integration.getId());
	}

	private void storeArtifact(Artifact artifact, Integration integration, RepositoryCollection collection) {
		// compute the logical artifact for the actual created artifact
		LogicalArtifact logicalArtifact = logicalArtifactProvider.computeLogicalArtifactFromArtifact(artifact,
				collection);
		// The artifact is stored with its logical form first, then its revision.
		artifactStorageService.store(integration, artifact, logicalArtifact);
		artifactRevisionStorageService.store(integration, artifact);
	}

	SynchronizationArtifactCreator(ArtifactCreationService artifactCreationService,
			SynchronizationArtifactRetriever artifactRetriever,
			SynchronizationAssociationService synchronizationAssociationService,
			SynchronizationMappingComputer synchronizationMappingComputer,
			ArtifactStorageService artifactStorageService,
			ArtifactRevisionStorageService artifactRevisionStorageService,
			LogicalArtifactProvider logicalArtifactProvider,
			TransactionalExecutor transactionalExecutor) {
		this.artifactCreationService = artifactCreationService;
		this.artifactRetriever = artifactRetriever;
		this.synchronizationAssociationService = synchronizationAssociationService;
		this.synchronizationMappingComputer = synchronizationMappingComputer;
		this.artifactStorageService = artifactStorageService;
		this.artifactRevisionStorageService = artifactRevisionStorageService;
		this.logicalArtifactProvider = logicalArtifactProvider;
		this.transactionalExecutor = transactionalExecutor;
	}

	/**
	 * Pairs the creation service's result with the artifact read back after creation; both fields
	 * are final and set by the constructor.
	 */
	public static class SynchronizationArtifactCreation {
		private final ArtifactCreationResult creationResult;
		private final CollectionArtifact createdArtifact;

		public ArtifactCreationResult getCreationResult() {
			return creationResult;
		}

		public CollectionArtifact getCreatedArtifact() {
			return createdArtifact;
		}

		public SynchronizationArtifactCreation(ArtifactCreationResult creationResult,
				CollectionArtifact createdArtifact) {
			this.creationResult = creationResult;
			this.createdArtifact = createdArtifact;
		}
	}
}

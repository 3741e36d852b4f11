package com.selvovo.internal.hub.integration.data.move;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.artifact.StoredArtifact;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.integration.data.move.MoveIntegrationDataModel;
import com.selvovo.hub.integration.route.RouteEndpoint;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Computes the optional target where tasks should go in {@link MoveIntegrationDataTask}.
 */
@Component
class MoveIntegrationDataTargetComputer {

	private final ArtifactMoveEndpointComputer artifactMoveEndpointComputer;
	private final CollectionPartitionService collectionPartitionService;

	@Inject
	public MoveIntegrationDataTargetComputer(ArtifactMoveEndpointComputer artifactMoveEndpointComputer,
			CollectionPartitionService collectionPartitionService) {
		this.artifactMoveEndpointComputer = artifactMoveEndpointComputer;
		this.collectionPartitionService = collectionPartitionService;
	}

	/**
	 * Computes the optional target where tasks should go in {@link MoveIntegrationDataTask}.
	 * @param model {@link MoveIntegrationDataModel} that specifies where the stored artifact should move
	 * @param storedArtifact {@link StoredArtifact} that may potentially be moved
	 * @return the optional handle of the repository the artifact should be moved, or {@link Optional#empty()} if the
	 * stored artifact should not be moved from its current destination
	 */
	Optional<ArtifactRepositoryHandle> targetRepositoryHandleIfMoving(
			MoveIntegrationDataModel model, StoredArtifact storedArtifact) {
		Preconditions.checkNotNull(model, "must provide model");
		Preconditions.checkNotNull(storedArtifact, "must provide stored artifact");
		// No matching source endpoint means the artifact is not covered by any moved route and
		// stays where it is.
		final Optional<RouteEndpoint> matchingSourceEndpoint = artifactMoveEndpointComputer.sourceEndpointIfMoving(model, storedArtifact);
		if (!matchingSourceEndpoint.isPresent()) {
			return Optional.empty();
		}

		// A source partition without an equivalent on the target integration also leaves the
		// artifact in place instead of failing.
		final Optional<String> targetCollectionPartitionId = model
				.getEquivalentTargetIntegrationCollectionPartitionId(
						matchingSourceEndpoint.get().getCollectionPartitionId());
		if (!targetCollectionPartitionId.isPresent()) {
			return Optional.empty();
		}

		final CollectionPartition targetCollectionPartition = getCollectionPartition(targetCollectionPartitionId.get());
		// The repository comes from the equivalent target partition, so the artifact lands in the
		// repository that partition belongs to.
		return Optional.of(targetCollectionPartition.getRepositoryHandle());
	}

	private CollectionPartition getCollectionPartition(String collectionId) {
		return collectionPartitionService.retrieve(collectionId);
	}

}

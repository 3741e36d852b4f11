/*
 * Declares routing lookups that, given an integration and its source collection pair, find the
 * artifact handle or partition linked to a handle, or the handle linked to a candidate partition.
 */
package com.selvovo.services.integration;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;

import java.util.Optional;

public interface RoutedArtifactHandleAssociationService {

	Optional<ArtifactHandle> findHandleAssociatedWithHandleViaRouting(Integration integration,
			CollectionPair sourcePair, ArtifactHandle handle);

	Optional<String> findPartitionAssociatedWithHandleViaRouting(Integration integration, CollectionPair sourcePair,
			ArtifactHandle handle);

	Optional<ArtifactHandle> findHandleAssociatedWithPartitionViaRouting(Integration integration,
			CollectionPair sourcePair, CollectionPartition candidate);
}

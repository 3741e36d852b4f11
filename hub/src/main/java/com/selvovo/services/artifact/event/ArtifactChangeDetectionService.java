/*
 * Declares a contract for adding or removing a list of collection partitions, together with a set
 * of search definitions, against an artifact event channel; both methods take the same three
 * parameters.
 */
package com.selvovo.services.artifact.event;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.collection.CollectionPartition;

import java.util.List;
import java.util.Set;

public interface ArtifactChangeDetectionService {

	void addCollectionPartitionsWithSearchDefinitions(List<CollectionPartition> collectionPartitions,
			ArtifactEventChannel channel, Set<SearchDefinition> searchDefinitions);

	void removeCollectionPartitionsWithSearchDefinitions(List<CollectionPartition> collectionPartitions,
			ArtifactEventChannel channel, Set<SearchDefinition> searchDefinitions);

}

package com.selvovo.hub.collection.artifacts.cache;

import com.selvovo.artifacts.Artifact;
import com.selvovo.hub.collection.CollectionPartition;

/**
 * A service for caching exemplar artifacts per collection partition.
 */
public interface ExemplarArtifactCachingService {

	/**
	 * Retrieve an artifact.
	 */
	Artifact get(CollectionPartition exemplarCollectionPartition);

	/**
	 * Invalidate any caching for the partition.
	 */
	void invalidate(CollectionPartition exemplarCollectionPartition);

	/**
	 * Whether the cache contains an entry for a certain partition. Note that this does not imply that the data is not
	 * stale.
	 */
	boolean contains(CollectionPartition exemplarCollectionPartition);
}

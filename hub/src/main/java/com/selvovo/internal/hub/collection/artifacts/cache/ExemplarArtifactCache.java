/*
 * Per-partition artifact cache operations, implemented by both scoped caches and handed to callers
 * through the proxy bean.
 */
package com.selvovo.internal.hub.collection.artifacts.cache;

import com.selvovo.artifacts.Artifact;
import com.selvovo.hub.collection.CollectionPartition;

public interface ExemplarArtifactCache {

	void invalidate(CollectionPartition collectionPartition);

	Artifact get(CollectionPartition collectionPartition);

	boolean contains(CollectionPartition collectionPartition);
}

/*
 * Caching service that reads through the primary ExemplarArtifactCache bean and invalidates
 * through the invalidator. Reads and invalidation therefore take different routes: get and
 * contains reach whatever the proxy yields, while invalidate clears the application cache and any
 * registered processing cache.
 */
package com.selvovo.internal.hub.collection.artifacts.cache;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.artifacts.cache.ExemplarArtifactCachingService;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultExemplarArtifactCachingService implements ExemplarArtifactCachingService {

	/**
	 * Resolved to the proxy-backed bean, which is marked primary among the several
	 * ExemplarArtifactCache beans.
	 */
	private final ExemplarArtifactCache cache;
	private final ExemplarArtifactCacheInvalidator invalidator;

	@Inject
	public DefaultExemplarArtifactCachingService(ExemplarArtifactCache cache,
			ExemplarArtifactCacheInvalidator invalidator) {
		this.cache = Preconditions.checkNotNull(cache);
		this.invalidator = Preconditions.checkNotNull(invalidator);
	}

	@Override
	public Artifact get(CollectionPartition collectionPartition) {
		return cache.get(collectionPartition);
	}

	@Override
	public void invalidate(CollectionPartition collectionPartition) {
		invalidator.invalidate(collectionPartition);
	}

	@Override
	public boolean contains(CollectionPartition collectionPartition) {
		return cache.contains(collectionPartition);
	}

}

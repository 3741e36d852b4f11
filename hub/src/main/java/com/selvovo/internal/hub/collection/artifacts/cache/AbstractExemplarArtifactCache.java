/*
 * Caches one loaded artifact per collection partition id in memory, with each instance keeping its
 * own Guava cache. get loads the artifact on a miss, while contains only peeks without loading.
 */
package com.selvovo.internal.hub.collection.artifacts.cache;

import com.google.common.base.Preconditions;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.selvovo.artifacts.Artifact;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.executor.CheckedExecutor;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public abstract class AbstractExemplarArtifactCache implements ExemplarArtifactCache {

	/**
	 * Whichever limit comes first evicts an entry: one read every hour still expires at hour 12,
	 * and one left unread expires at hour 6.
	 */
	private final Cache<String, Artifact> collectionPartitionArtifactCache = CacheBuilder.newBuilder()
			// 12 hours
			.expireAfterWrite(12, TimeUnit.HOURS)
			// 6 hours
			.expireAfterAccess(6, TimeUnit.HOURS)
			.build();

	private final ExemplarArtifactLoaderFactory loaderFactory;

	protected AbstractExemplarArtifactCache(ExemplarArtifactLoaderFactory loaderFactory) {
		this.loaderFactory = Preconditions.checkNotNull(loaderFactory);
	}

	@Override
	public void invalidate(CollectionPartition collectionPartition) {
		collectionPartitionArtifactCache.invalidate(collectionPartition.getId());
	}

	@Override
	public Artifact get(CollectionPartition collectionPartition) {
		try {
			// A loader is built on every call, but Guava runs it only for an absent id; a failed
			// load stores nothing, so the next get retries.
			return collectionPartitionArtifactCache.get(collectionPartition.getId(),
					this.loaderFactory.create(collectionPartition));
		} catch (ExecutionException | UncheckedExecutionException e) {
			// Guava wraps the loader's exception, so its cause is what gets handed on.
			throw CheckedExecutor.propagate(e.getCause());
		}
	}

	@Override
	public boolean contains(CollectionPartition collectionPartition) {
		return collectionPartitionArtifactCache.getIfPresent(collectionPartition.getId()) != null;
	}

}

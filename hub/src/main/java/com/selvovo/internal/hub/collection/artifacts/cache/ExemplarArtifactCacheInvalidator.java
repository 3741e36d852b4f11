/*
 * Sends an invalidation to the application cache and, once one has registered, to the processing
 * cache, so a partition's stale artifact leaves both scopes together.
 */
package com.selvovo.internal.hub.collection.artifacts.cache;

import com.google.common.base.Preconditions;
import com.selvovo.hub.collection.CollectionPartition;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ExemplarArtifactCacheInvalidator {

	private final ApplicationServicesExemplarArtifactCache applicationServicesCache;
	private Optional<ProcessingServicesExemplarArtifactCache> processingServicesCache = Optional.empty();

	@Inject
	public ExemplarArtifactCacheInvalidator(ApplicationServicesExemplarArtifactCache cache) {
		this.applicationServicesCache = Preconditions.checkNotNull(cache);
	}

	/**
	 * Called from the processing cache's constructor; a later registration replaces the earlier
	 * reference, so only the most recent processing cache is cleared.
	 */
	void registerProcesingServicesCache(ProcessingServicesExemplarArtifactCache processingServicesCache) {
		this.processingServicesCache = Optional.of(processingServicesCache);
	}

	public void invalidate(CollectionPartition collectionPartition) {
		applicationServicesCache.invalidate(collectionPartition);
		processingServicesCache.ifPresent(cache -> cache.invalidate(collectionPartition));
	}
}

/*
 * Publishes a gauge with the current entry count of the artifact revision cache when the metrics
 * lifecycle initializes.
 */
package com.selvovo.internal.services.sql.artifactrevision;

import com.github.benmanes.caffeine.cache.Cache;
import com.selvovo.hub.lifecycle.MetricsLifecycle;
import com.selvovo.metrics.MetricsName;
import com.selvovo.metrics.MetricsService;

import javax.inject.Inject;

import org.springframework.cache.CacheManager;
import org.springframework.stereotype.Component;

@Component
public class ArtifactRevisionCacheMetricsLifecycle implements MetricsLifecycle {

	private static final MetricsName METRICS_BASE =
			MetricsName.name(ArtifactRevisionCacheMetricsLifecycle.class);
	static final MetricsName METRICS_ENTRY_COUNT = MetricsName.name(METRICS_BASE, "current-entry-count");
	private final MetricsService metricsService;
	private final CacheManager cacheManager;

	@Inject
	public ArtifactRevisionCacheMetricsLifecycle(final MetricsService metricsService, final CacheManager cacheManager) {
		this.metricsService = metricsService;
		this.cacheManager = cacheManager;
	}

	@Override
	public void initialize() {
		// The supplier reads the cache on each sample. It casts the native cache to a Caffeine
		// cache, so it fails if another backing store is used, and estimatedSize is approximate.
		metricsService.registerGauge(METRICS_ENTRY_COUNT,
				() -> Cache.class.cast(cacheManager.getCache(ArtifactRevisionCacheConfiguration.CACHE_NAME).getNativeCache())
						.estimatedSize());
	}
}

/*
 * Publishes the approximate entry count of the artifact tracking cache as a gauge. initialize
 * registers a supplier that looks the cache up through the Spring CacheManager on each read and
 * asks the underlying Caffeine cache for its estimated size.
 */
package com.selvovo.internal.services.sql.artifact.tracking;

import com.github.benmanes.caffeine.cache.Cache;
import com.selvovo.hub.lifecycle.MetricsLifecycle;
import com.selvovo.metrics.MetricsName;
import com.selvovo.metrics.MetricsService;

import javax.inject.Inject;

import org.springframework.cache.CacheManager;
import org.springframework.stereotype.Component;

@Component
public class ArtifactTrackingCacheMetricsLifecycle implements MetricsLifecycle {

    private static final MetricsName METRICS_BASE = MetricsName.name(ArtifactTrackingCacheMetricsLifecycle.class);
    // long value - approximate number of entries in this cache
    static final MetricsName METRICS_ENTRY_COUNT = MetricsName.name(METRICS_BASE, "current-entry-count");

    private final MetricsService metricsService;
    private final CacheManager cacheManager;

    @Inject
    public ArtifactTrackingCacheMetricsLifecycle(MetricsService metricsService, CacheManager cacheManager) {
        this.metricsService = metricsService;
        this.cacheManager = cacheManager;
    }

    @Override
    public void initialize() {
        // The lambda defers the lookup, so the cache only has to exist when the gauge is read, not
        // when it is registered.
        metricsService.registerGauge(METRICS_ENTRY_COUNT, () -> getArtifactTrackingCache().estimatedSize());
    }

    @SuppressWarnings("unchecked")
    private Cache<Object, Object> getArtifactTrackingCache() {
        // The name must equal ArtifactTrackingCacheConfiguration.CACHE_NAME, and the native cache
        // must be a Caffeine Cache or the cast fails with a ClassCastException.
        Cache<Object, Object> artifactTrackingCache = (Cache<Object, Object>) cacheManager
                .getCache("artifactTrackingService").getNativeCache();
        return artifactTrackingCache;
    }

}

/*
 * Sets up the in-memory cache used for artifact tracking lookups, and the key generator its cached
 * methods name. Entries expire three hours after last access, and the entry limit scales with the
 * JVM's maximum heap.
 */
package com.selvovo.internal.services.sql.artifact.tracking;

import com.selvovo.hub.cache.HubCacheConfig;
import com.selvovo.hub.cache.MemoryCacheConfiguration;
import com.selvovo.internal.services.sql.IntegrationAndArtifactHandleCacheKeyGenerator;

import java.time.Duration;

import org.springframework.cache.interceptor.KeyGenerator;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({ MemoryCacheConfiguration.class })
public class ArtifactTrackingCacheConfiguration {
    static final String CACHE_NAME = "artifactTrackingService";
    // Bean name referenced by the caching annotations in DefaultCachingArtifactTrackingService.
    static final String CACHE_KEY_GENERATOR_NAME = "artifactTrackingCacheKeyGenerator";

    @Bean
    HubCacheConfig artifactTrackingServiceCacheConfig() {
        return HubCacheConfig.builder().cacheName(CACHE_NAME).expirationAfterAccess(Duration.ofHours(3))
                .maximumSize(maximumSizeBasedOnMemory()).build();
    }

    @Bean(CACHE_KEY_GENERATOR_NAME)
    KeyGenerator keyGenerator() {
        return new IntegrationAndArtifactHandleCacheKeyGenerator();
    }

    private static long maximumSizeBasedOnMemory() {
        // Integer division of the heap limit; for example, a 2 GiB max heap (2147483648 bytes)
        // gives 838860 entries.
        return Runtime.getRuntime().maxMemory() / 2560;
    }
}

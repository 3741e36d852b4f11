/*
 * Registers the in-memory migrationStatus cache that the status provider uses, with entries
 * expiring one minute after they are written, so a cached status is at most a minute old unless
 * cleared sooner.
 */
package com.selvovo.internal.hub.configuration.migration.process;

import com.selvovo.hub.cache.HubCacheConfig;
import com.selvovo.hub.cache.MemoryCacheConfiguration;

import java.time.Duration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Configuration for migration status Caches
 */
@Configuration
@Import(MemoryCacheConfiguration.class)
public class MigrationStatusCacheConfiguration {
    static final String CACHE_NAME = "migrationStatus";

    @Bean
    HubCacheConfig migrationStatusCache() {
        return HubCacheConfig.builder().cacheName(CACHE_NAME).expirationAfterWrite(Duration.ofMinutes(1)).build();
    }
}

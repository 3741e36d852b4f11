/*
 * Declares the Spring bean that configures an in-memory cache for migration pause state, importing
 * MemoryCacheConfiguration so the memory cache support is present.
 */
package com.selvovo.internal.hub.migration.sql;

import com.selvovo.hub.cache.HubCacheConfig;
import com.selvovo.hub.cache.MemoryCacheConfiguration;

import java.time.Duration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(MemoryCacheConfiguration.class)
public class MigrationPauseStateCacheConfiguration {

	static final String CACHE_NAME = "migrationPauseState";

	@Bean
	HubCacheConfig migrationPauseStateCache() {
		// Entries in this cache expire one minute after they are written.
		return HubCacheConfig.builder().cacheName(CACHE_NAME).expirationAfterWrite(Duration.ofMinutes(1)).build();
	}
}

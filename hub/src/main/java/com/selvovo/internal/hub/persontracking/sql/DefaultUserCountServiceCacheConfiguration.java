/*
 * Registers the userCountService cache with entries that expire one hour after they are written,
 * which bounds how stale a cached count gets without a settings update.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.selvovo.hub.cache.HubCacheConfig;
import com.selvovo.hub.cache.MemoryCacheConfiguration;

import java.time.Duration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Configuration of cache parameters for {@link DefaultUserCountService}
 */
@Configuration
@Import(MemoryCacheConfiguration.class)
public class DefaultUserCountServiceCacheConfiguration {

	static final String CACHE_NAME = "userCountService";

	@Bean
	HubCacheConfig defaultUserCountServiceCacheConfig() {
		return HubCacheConfig.builder().cacheName(CACHE_NAME).
				expirationAfterWrite(Duration.ofHours(1)).
				build();
	}
}

/*
 * Registers the externalDatabaseSettings cache through HubCacheConfig. The storage service caches
 * retrieve results under this name and clears the cache on each store.
 */
package com.selvovo.internal.hub.sql.configuration;

import com.selvovo.hub.cache.HubCacheConfig;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ExternalDatabaseSettingsCacheConfiguration {
	public static final String CACHE_NAME = "externalDatabaseSettings";

	@Bean
	public HubCacheConfig externalDatabaseSettingsCache() {
		return HubCacheConfig.builder().cacheName(CACHE_NAME).build();
	}
}

/*
 * Registers the artifact revision cache settings and its key generator bean. Entries expire three
 * hours after their last access, and the entry cap grows with the JVM's maximum heap.
 */
package com.selvovo.internal.services.sql.artifactrevision;

import com.selvovo.hub.cache.HubCacheConfig;
import com.selvovo.hub.cache.MemoryCacheConfiguration;
import com.selvovo.internal.services.sql.IntegrationAndArtifactHandleCacheKeyGenerator;

import java.time.Duration;

import org.springframework.cache.interceptor.KeyGenerator;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(MemoryCacheConfiguration.class)
public class ArtifactRevisionCacheConfiguration {

	public static final String CACHE_NAME = "artifactRevisionService";

	/**
	 * The cache annotations refer to this name, so the bean name below must stay equal to it.
	 */
	static final String CACHE_KEY_GENERATOR_NAME = "artifactRevisionCacheKeyGenerator";

	@Bean
	HubCacheConfig artifactRevisionServiceCacheConfig() {
		return HubCacheConfig.builder().cacheName(CACHE_NAME).expirationAfterAccess(Duration.ofHours(3)).maximumSize(
				maximumSizeBasedOnMemory()).build();
	}

	@Bean(CACHE_KEY_GENERATOR_NAME)
	KeyGenerator keyGenerator() {
		return new IntegrationAndArtifactHandleCacheKeyGenerator();
	}

	/**
	 * Assumes roughly 2560 bytes per entry. For example, a 4 GiB heap gives 4294967296 / 2560 =
	 * 1677721 entries after integer division.
	 */
	private static long maximumSizeBasedOnMemory() {
		long maxMemory = Runtime.getRuntime().maxMemory();
		long approximationPerEntryBytes = 2560;
		return maxMemory / approximationPerEntryBytes;
	}
}

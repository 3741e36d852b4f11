/*
 * Enables Spring caching backed by in-memory Caffeine caches, one for each HubCacheConfig bean in
 * the context. The cache manager collects every such bean and turns each into a Caffeine cache.
 * Each cache gets the configured write expiry, access expiry and size limit, and all of them are
 * registered together. Every cache uses the shared Ticker bean as its time source.
 */
package com.selvovo.hub.cache;

import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.Ticker;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.caffeine.CaffeineCache;
import org.springframework.cache.support.SimpleCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableCaching
public class MemoryCacheConfiguration {
	
	@Bean
	public Ticker ticker() {
		return Ticker.systemTicker();
	}

	@Bean
	public CacheManager cacheManager(Ticker ticker, List<HubCacheConfig> hubCacheConfigurations) {
		// SimpleCacheManager serves only the caches set here; the names come from each config's
		// cacheName.
		SimpleCacheManager manager = new SimpleCacheManager();
		List<CaffeineCache> caches = hubCacheConfigurations.stream()
		.map(cache -> createCache(cache, ticker))
		.collect(Collectors.toList());
		manager.setCaches(caches);
		return manager;
	}

	private CaffeineCache createCache(HubCacheConfig cacheConfig, Ticker ticker) {
		// A limit that is absent leaves the Caffeine default in place, which means no expiry and
		// no size bound.
		Caffeine<Object, Object> builder = Caffeine.newBuilder();
			if (cacheConfig.getExpirationAfterWrite().isPresent()) {
				Duration cacheExpiration = cacheConfig.getExpirationAfterWrite().get();
				builder.expireAfterWrite(cacheExpiration);
			}
			if (cacheConfig.getExpirationAfterAccess().isPresent()) {
				Duration cacheExpiration = cacheConfig.getExpirationAfterAccess().get();
				builder.expireAfterAccess(cacheExpiration);
			}
			if (cacheConfig.getMaximumSize().isPresent()) {
				builder.maximumSize(cacheConfig.getMaximumSize().get());
			}

		// The injected ticker drives all expiry timing for this cache.
		return new CaffeineCache(cacheConfig.getCacheName(), builder.ticker(ticker).build());
	}
}

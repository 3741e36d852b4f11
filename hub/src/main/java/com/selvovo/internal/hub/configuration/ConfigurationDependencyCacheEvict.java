/*
 * Clears the whole configuration dependency cache on request.
 */
package com.selvovo.internal.hub.configuration;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.CacheManager;
import org.springframework.stereotype.Component;

@Component
public class ConfigurationDependencyCacheEvict {

	private final Logger log = LoggerFactory.getLogger(ConfigurationDependencyCacheEvict.class);

	private final CacheManager cacheManager;

	@Inject
	ConfigurationDependencyCacheEvict(CacheManager cacheManager) {
		this.cacheManager = cacheManager;
	}

	public void evictAllEntries() {
		log.debug("Evicting all entries of cache: {}", ConfigurationDependencyCacheConfiguration.CACHE_NAME);
		// Clears every entry, not only those for one element, since entries are keyed by caller
		// and argument rather than by configuration.
		cacheManager.getCache(ConfigurationDependencyCacheConfiguration.CACHE_NAME).clear();
	}
}

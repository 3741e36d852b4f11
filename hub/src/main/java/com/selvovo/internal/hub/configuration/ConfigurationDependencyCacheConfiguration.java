/*
 * Declares the configuration dependency cache and the key generator its cached methods refer to by
 * bean name.
 */
package com.selvovo.internal.hub.configuration;

import com.selvovo.hub.cache.HubCacheConfig;

import org.springframework.cache.interceptor.KeyGenerator;
import org.springframework.cache.interceptor.SimpleKey;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ConfigurationDependencyCacheConfiguration {

	public static final String CACHE_NAME = "configurationDependencyCache";

	/**
	 * Bean name that cached methods pass as their key generator.
	 */
	public static final String CACHE_KEY_GENERATOR = "configurationDependencyCacheKey";

	@Bean
	public HubCacheConfig configurationDependencyCache() {
		return HubCacheConfig.builder().cacheName(CACHE_NAME).build();
	}

	@Bean(CACHE_KEY_GENERATOR)
	public KeyGenerator configurationDependencyCacheKey() {
		// Key is target class simple name, method name and first argument. Cached methods need at
		// least one argument, and arguments after the first do not change the key.
		return (target, method, params) -> new SimpleKey(
				new Object[] { target.getClass().getSimpleName(), method.getName(), params[0] });
	}
}

/*
 * Empties the user count cache after any call to updateSettings on a UserCountSettingsService or
 * one of its subtypes, dropping counts computed under the old settings.
 */
package com.selvovo.internal.hub.persontracking.sql;

import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/**
 * Intercepts updates to settings and triggers cache eviction.
 * 
 */
@Aspect
@Configuration
@EnableAspectJAutoProxy
class DefaultUserCountServiceCacheAspect {

	private final DefaultUserCountService defaultUserCountService;

	public DefaultUserCountServiceCacheAspect(final DefaultUserCountService defaultUserCountService) {
		this.defaultUserCountService = defaultUserCountService;
	}

	/**
	 * The + also matches implementations and subtypes; any parameter list matches.
	 */
	@Pointcut("execution(public * com.selvovo.hub.person.settings.UserCountSettingsService+.updateSettings(..))")
	void updateSettings() {
		// intercepted for cache eviction
	}

	/**
	 * After advice runs whether updateSettings returns or throws. It calls through the injected
	 * bean, so the eviction annotation takes effect.
	 */
	@After("updateSettings()")
	void clearCache() {
		defaultUserCountService.clearCache();
	}
}

/*
 * Invalidates the configuration dependency cache whenever configuration changes, so dependency
 * lookups do not use stale results.
 */
package com.selvovo.internal.hub.configuration;

import com.selvovo.hub.configuration.ConfigurationChangeListener;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ConfigurationDependencyConfigurationChangeListener implements ConfigurationChangeListener {

	private final ConfigurationDependencyCacheEvict configurationDependencyCacheEvict;

	@Inject
	ConfigurationDependencyConfigurationChangeListener(
			ConfigurationDependencyCacheEvict configurationDependencyCacheEvict) {
		this.configurationDependencyCacheEvict = configurationDependencyCacheEvict;
	}

	@Override
	public void configurationChanged() {
		// Any change, however small, clears the whole cache.
		configurationDependencyCacheEvict.evictAllEntries();
	}
}

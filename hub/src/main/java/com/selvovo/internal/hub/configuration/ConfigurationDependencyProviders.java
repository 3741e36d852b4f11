/*
 * Combines every injected dependency provider into one lookup. Each query asks all providers and
 * returns the union of their answers, with duplicates removed.
 */
package com.selvovo.internal.hub.configuration;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.configuration.ConfigurationDependencyProvider;

import java.util.Collection;
import java.util.Set;
import java.util.function.Function;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ConfigurationDependencyProviders {
	private final Set<ConfigurationDependencyProvider> configurationDependencyProviders;

	@Inject
	ConfigurationDependencyProviders(Set<ConfigurationDependencyProvider> configurationDependencyProviders) {
		this.configurationDependencyProviders = configurationDependencyProviders;
	}

	/**
	 * Elements the given element depends on directly, gathered from all providers.
	 */
	Set<Object> getImmediateDependencies(Object element) {
		return collect(provider -> provider.getImmediateDependencies(element));
	}

	/**
	 * Elements that depend directly on the given element, gathered from all providers.
	 */
	Set<Object> getImmediateDependents(Object element) {
		return collect(provider -> provider.getImmediateDependents(element));
	}

	private Set<Object> collect(Function<ConfigurationDependencyProvider, Set<Object>> provider) {
		// Results are merged into an immutable set, so an element reported by several providers
		// appears once. With no providers the result is empty.
		return configurationDependencyProviders.stream().map(provider).flatMap(Collection::stream)
				.collect(ImmutableSet.toImmutableSet());
	}
}

/*
 * Answers immediate-dependency and immediate-dependent queries for a configuration element by
 * delegating each to its own reflective provider, one level deep only; callers that need the full
 * closure must repeat these calls themselves.
 */
package com.selvovo.internal.hub.configuration;

import com.selvovo.hub.configuration.ConfigurationDependencyProvider;
import com.selvovo.internal.hub.configuration.types.ReflectiveDependencyProvider;
import com.selvovo.internal.hub.configuration.types.ReflectiveDependentProvider;

import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Provides the immediate dependencies and dependents for configuration elements.
 */
@Component
class DefaultConfigurationDependencyProvider implements ConfigurationDependencyProvider {

	/**
	 * Provides immediate dependencies for configuration elements.
	 */
	private final ReflectiveDependencyProvider reflectiveDependencyProvider;

	/**
	 * Provides immediate dependents for configuration elements.
	 */
	private final ReflectiveDependentProvider reflectiveDependentProvider;


	/**
	 * Unlike the sibling services, this constructor does not null-check its arguments.
	 */
	@Inject
	DefaultConfigurationDependencyProvider(ReflectiveDependencyProvider reflectiveDependencyProvider, ReflectiveDependentProvider reflectiveDependentProvider) {
		this.reflectiveDependencyProvider = reflectiveDependencyProvider;
		this.reflectiveDependentProvider = reflectiveDependentProvider;
	}

    @Override
    public Set<Object> getImmediateDependencies(Object element) {
        return reflectiveDependencyProvider.getImmediateDependencies(element);
    }

    @Override
    public Set<Object> getImmediateDependents(Object element) {
        return reflectiveDependentProvider.getImmediateDependents(element);
    }

}

/*
 * Builds one ReflectiveElementHandleProvider per injected configuration type whose class has an
 * accessor annotated with @Id, and leaves other types out. The set is copied once at construction,
 * and each create() call builds a new immutable set from that copy.
 */
package com.selvovo.internal.hub.configuration.types;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.context.ElementHandleProvider;
import com.selvovo.hub.context.ElementHandleProviderFactory;

import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class AnnotationBasedConfigurationElementHandleProviderFactory implements ElementHandleProviderFactory {
	private final Set<ConfigurationType> configurationTypes;

	@Inject
	AnnotationBasedConfigurationElementHandleProviderFactory(final Set<ConfigurationType> configurationTypes) {
		this.configurationTypes = ImmutableSet.copyOf(configurationTypes);
	}

	@Override
	public Set<ElementHandleProvider<?, ?>> create() {
		ImmutableSet.Builder<ElementHandleProvider<?, ?>> builder = ImmutableSet.builder();
		for (ConfigurationType configurationType : configurationTypes) {
			Class<?> configurationClass = configurationType.getConfigurationClass();
			// hasIdAnnotation checks public non-static getters up the superclass chain, so an @Id
			// accessor inherited from a parent class also qualifies.
			if (ModelClassDescriptor.hasIdAnnotation(configurationClass)) {
				builder.add(createHandleProvider(configurationClass, configurationType));
			}
		}
		return builder.build();
	}

	/**
	 * Captures the wildcard class as T so the provider is typed to it.
	 */
	private <T> ElementHandleProvider<T, ?> createHandleProvider(Class<T> configurationClass,
			ConfigurationType configurationType) {
		return new ReflectiveElementHandleProvider<T>(configurationClass, configurationType);
	}

}

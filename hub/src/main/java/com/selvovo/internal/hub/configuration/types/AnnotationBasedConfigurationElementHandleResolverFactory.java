/*
 * Builds one ReflectiveElementHandleResolver per configuration type, but only for types whose
 * class has an @Id accessor and is not a subclass or implementation of another injected type's
 * class. Each resolver gets the shared ConfigurationManagementService. Filtering runs on every
 * create() call against the set copied at construction.
 */
package com.selvovo.internal.hub.configuration.types;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.context.ElementHandleResolver;
import com.selvovo.hub.context.ElementHandleResolverFactory;

import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class AnnotationBasedConfigurationElementHandleResolverFactory implements ElementHandleResolverFactory {
	private final Set<ConfigurationType> configurationTypes;
	private final ConfigurationManagementService configurationManagementService;

	@Inject
	public AnnotationBasedConfigurationElementHandleResolverFactory(
			ConfigurationManagementService configurationManagementService, Set<ConfigurationType> configurationTypes) {
		this.configurationManagementService = Preconditions.checkNotNull(configurationManagementService);
		this.configurationTypes = ImmutableSet.copyOf(configurationTypes);
	}

	@Override
	public Set<ElementHandleResolver<?>> create() {
		ImmutableSet.Builder<ElementHandleResolver<?>> builder = ImmutableSet.builder();
		// Subtypes are dropped before the @Id check. With types A and B where B extends A, only A
		// can get a resolver, even if only B has an @Id accessor.
		for (ConfigurationType configurationType : filteredConfigurationTypes()) {
			Class<?> configurationClass = configurationType.getConfigurationClass();
			if (ModelClassDescriptor.hasIdAnnotation(configurationClass)) {
				builder.add(createElementHandleResolver(configurationClass, configurationType));
			}
		}
		return builder.build();
	}

	<T> ReflectiveElementHandleResolver<T> createElementHandleResolver(Class<T> configurationClass,
			ConfigurationType configurationType) {
		return new ReflectiveElementHandleResolver<T>(configurationManagementService, configurationClass,
				configurationType);
	}

	private Set<ConfigurationType> filteredConfigurationTypes() {
		ImmutableSet.Builder<ConfigurationType> builder = ImmutableSet.builder();
		for (ConfigurationType type : configurationTypes) {
			if (!hasSupertypes(type)) {
				builder.add(type);
			}
		}
		return builder.build();
	}

	private boolean hasSupertypes(ConfigurationType type) {
		for (ConfigurationType atype : configurationTypes) {
			// The equality test stops a type from counting as its own supertype, since
			// isAssignableFrom is true for the same class; the scan is quadratic in the number of
			// types.
			if (!(atype.getConfigurationClass().equals(type.getConfigurationClass()))
					&& atype.getConfigurationClass().isAssignableFrom(type.getConfigurationClass())) {
				return true;
			}
		}
		return false;
	}

}

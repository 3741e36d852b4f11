/*
 * Finds, among the injected configuration services, the one whose configuration class equals the
 * configuration class of an element's most specific configuration type.
 */
package com.selvovo.hub.configuration.spi;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.configuration.ConfigurationService;
import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.configuration.ConfigurationTypeService;

import java.text.MessageFormat;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * A utility for locating {@link ConfigurationService}s.
 */
@Component
public class ConfigurationServiceLocator {
	private final Set<ConfigurationService<?, ?>> configurationServices;
	private final ConfigurationTypeService configurationTypeService;

	@Inject
	ConfigurationServiceLocator(Set<ConfigurationService<?, ?>> configurationServices,
			ConfigurationTypeService configurationTypeService) {
		// The services are copied into an immutable set at construction, so each later lookup
		// searches the same fixed set.
		this.configurationServices = ImmutableSet.copyOf(configurationServices);
		this.configurationTypeService = configurationTypeService;
	}

	/**
	 * @param configurationElement
	 * @return the configuration service appropriate for handling elements of the given element's class
	 * @throws IllegalStateException
	 *             if no applicable configuration service can be found
	 */
	@SuppressWarnings("unchecked")
	public <P, T extends P> ConfigurationService<Object, P> findApplicableConfigurationService(T configurationElement) {
		Class<?> configurationClass = configurationElement.getClass();
		ConfigurationType type = configurationTypeService.getMostSpecificConfigurationType(configurationClass);
		// If several services match, the first one the stream yields is returned. If none matches,
		// an IllegalStateException names the element's class; for example, an element whose type
		// has no registered service fails here before anything is persisted.
		return (ConfigurationService<Object, P>) configurationServices.stream()
				.filter(s -> s.getConfigurationClass().equals(type.getConfigurationClass())).findFirst().map(s -> s)
				.orElseThrow(() -> new IllegalStateException(MessageFormat.format(
						"No configuration service exists for element of type {0}", configurationClass.getName())));
	}
}

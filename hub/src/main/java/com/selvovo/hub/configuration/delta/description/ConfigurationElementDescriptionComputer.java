/*
 * Builds a description of a configuration element by looking up its handle through the hub
 * context, the configuration type of that handle's class, and a label for the element itself.
 */
package com.selvovo.hub.configuration.delta.description;

import com.google.common.collect.Iterables;
import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.configuration.ConfigurationTypeService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.HubContextService;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ConfigurationElementDescriptionComputer {

	private final HubContextService hubContextService;
	private final LabelProvider labelProvider;
	private final ConfigurationTypeService configurationTypeService;

	@Inject
	ConfigurationElementDescriptionComputer(HubContextService hubContextService, LabelProvider labelProvider,
			ConfigurationTypeService configurationTypeService) {

		this.hubContextService = hubContextService;
		this.labelProvider = labelProvider;
		this.configurationTypeService = configurationTypeService;
	}

	public ConfigurationElementDescription computeDescription(Object configurationElement) {
		// getOnlyElement throws unless the context yields exactly one handle, so an element that
		// maps to zero or several handles fails here instead of being described.
		ElementHandle elementHandle = Iterables.getOnlyElement(hubContextService.create(configurationElement).getElementHandles());
		ConfigurationType type = configurationTypeService.getConfigurationType(elementHandle.getElementClass());

		// The id comes from the handle and the label from the label provider, not from any
		// id-to-label map.
		return new ConfigurationElementDescription(elementHandle.getId(), labelProvider.getLabel(configurationElement), type);
	}

}

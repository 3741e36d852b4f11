/*
 * Fallback delta description computer: it records only which element changed and the delta type,
 * with an empty change list, and it accepts every element class.
 */
package com.selvovo.hub.configuration.delta.description;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.configuration.spi.ConfigurationElementDelta;
import com.selvovo.hub.configuration.spi.ConfigurationElementDeltaDescriptionComputer;

import java.util.Map;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Creates a description with no changedValues.
 */
@Component
class DefaultConfigurationElementDeltaDescriptionComputer implements ConfigurationElementDeltaDescriptionComputer {

	private final ConfigurationElementDescriptionComputer configurationElementDescriptionComputer;

	@Inject
	DefaultConfigurationElementDeltaDescriptionComputer(
			ConfigurationElementDescriptionComputer configurationElementDescriptionComputer) {
		this.configurationElementDescriptionComputer = configurationElementDescriptionComputer;
	}

	@Override
	public ConfigurationElementDeltaDescription toDescription(ConfigurationElementDelta delta,
			Map<Object, String> elementIdToLabelMap) {
		// The label map is ignored here; the element's label comes from
		// ConfigurationElementDescriptionComputer instead.
		ConfigurationElementDescription elementDescription = configurationElementDescriptionComputer
				.computeDescription(delta.getElement());
		return new ConfigurationElementDeltaDescription(elementDescription, ImmutableList.of(), delta.getType());
	}

	@Override
	public boolean isApplicable(Class<?> configurationClass) {
		// Because this accepts every class, ExplicitConfigurationElementDeltaDescriptionComputers
		// filters it out; otherwise it could win findFirst over a class-specific computer.
		return true;
	}

}

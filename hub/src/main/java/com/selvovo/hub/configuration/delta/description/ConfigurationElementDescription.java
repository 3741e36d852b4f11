/*
 * Identifies a configuration element for display by its id, label and configuration type. Lombok
 * generates the constructor, null checks on all three fields, and the getters.
 */
package com.selvovo.hub.configuration.delta.description;

import com.selvovo.hub.configuration.ConfigurationType;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

/**
 * Describes an arbitrary {@link ConfigurationElement}.
 */
@AllArgsConstructor
@Getter
public class ConfigurationElementDescription {

	@NonNull
	private final Object elementId;

	@NonNull
	private final String elementLabel;

	@NonNull
	private final ConfigurationType configurationType;

}

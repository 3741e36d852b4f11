package com.selvovo.internal.hub.configuration;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.configuration.constraints.ConfigurationInvariant;

import org.springframework.stereotype.Component;

/**
 * A {@link ConfigurationInvariant} which causes a configuration to fail if it contains entities which cannot be
 * persisted.
 */
@Component
public class ValidEntityConfigurationInvariant extends ConfigurationInvariant<Entity> {

	/**
	 * Validate the element for persistence validity, using {@link Entity#validate()}.
	 */
	@Override
	public ValidationStatus validate(Entity element) {
		// The entity's own validation result is passed through unchanged.
		return element.validate();
	}

}

/*
 * Base for listeners told about new validation errors for one configuration class. The class is
 * fixed at construction so callers can pick listeners by type.
 */
package com.selvovo.hub.configuration.validation;

import com.google.common.base.Preconditions;
import com.selvovo.hub.error.ApplicationError;

import java.util.List;

public abstract class ConfigurationValidationErrorListener<T> {

	private final Class<T> configurationClass;

	protected ConfigurationValidationErrorListener(Class<T> configurationClass) {
		// A null class fails at once with NullPointerException, so getConfigurationClass never
		// returns null.
		this.configurationClass = Preconditions.checkNotNull(configurationClass, "must provide configurationClass");
	}

	public abstract void configurationValidationError(List<ApplicationError> newErrors, T configuration);

	public final Class<T> getConfigurationClass() {
		return configurationClass;
	}
}

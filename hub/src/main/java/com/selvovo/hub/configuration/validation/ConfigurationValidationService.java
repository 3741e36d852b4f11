/*
 * Contract for running configuration validation on demand or for the scheduled run, each returning
 * new and resolved errors.
 */
package com.selvovo.hub.configuration.validation;

public interface ConfigurationValidationService {
	ValidationResult validate();

	ValidationResult validateScheduled();
}

package com.selvovo.internal.services.configuration.serialization;

/**
 * Represents a change to the serialized configuration. Resolution of this change must be deterministic and result in
 * the same output for the same input.
 */
public interface ConfigurationChange {
	
	/**
	 * Applies this change to the current configuration and returns the changed value.
	 * @param configuration the configuration String
	 * @return the changed configuration String
	 */
	String apply(String configuration);
}

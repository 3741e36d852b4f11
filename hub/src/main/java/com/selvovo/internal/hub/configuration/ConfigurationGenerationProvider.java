package com.selvovo.internal.hub.configuration;

/**
 * Supplies the configuration together with its generation, through either load or reload.
 */
public interface ConfigurationGenerationProvider {

	/**
	 * Retrieve a configuration generation.
	 * 
	 * @return configuration generation
	 */
	ConfigurationGeneration load();

	/**
	 * Reload the configuration generation.
	 * 
	 * @return configuration generation
	 */
	ConfigurationGeneration reload();
}

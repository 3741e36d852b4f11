package com.selvovo.internal.hub.configuration;

import com.selvovo.hub.configuration.spi.Configuration;

/**
 * A configuration together with its generation number.
 */
public interface ConfigurationGeneration {

	/**
	 * The generation number that goes with the configuration returned below.
	 */
	long getGeneration();

	/**
	 * Retrieve configuration.
	 * 
	 * @return current configuration
	 */
	Configuration getConfiguration();
}

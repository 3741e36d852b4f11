package com.selvovo.hub.configuration.spi;

/**
 * Defines the operations supported by a service that is responsible
 * for serializing and deserializing configuration.
 *
 * Implementations must be thread-safe.
 */
public interface ConfigurationSerializationService {

	/**
	 * Serialize the configuration to its String format.
	 */
	String serialize(Configuration configuration);

	/**
	 * Deserialize the configuration from the given String.
	 */
	Configuration deserialize(String serialized);

	/**
	 * Reads the given serialized configuration to determine the version
	 * of the configuration object.
	 */
	ConfigurationVersion readConfigurationVersion(String serialized);
}

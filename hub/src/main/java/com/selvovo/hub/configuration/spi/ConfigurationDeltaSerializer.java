package com.selvovo.hub.configuration.spi;

/**
 * An empty delta and the empty string map to each other in both directions.
 */
public interface ConfigurationDeltaSerializer {

	/**
	 * Serialize the given {@link ConfigurationDelta} to the {@link String} serialization format, or return the empty
	 * string if the delta is empty
	 *
	 * @param delta
	 * @return the serialized form of the delta
	 */
	String serialize(ConfigurationDelta delta);

	/**
	 * Deserialize the given {@link String} serialization of a {@link ConfigurationDelta}.
	 * If the serialized delta represents an empty {@link ConfigurationDelta} then {@link ConfigurationDelta#createEmpty()} must
	 * be returned.
	 *
	 * @param serializedDelta
	 * @return the configuration delta represented by the given serialized delta
	 */
	ConfigurationDelta deserialize(String serializedDelta);
}

package com.selvovo.hub.configuration.spi;

import com.selvovo.hub.context.ElementHandle;

import java.util.Map;

/**
 * Serializes and deserializes maps of {@link ElementHandle} to labels.
 */
public interface ConfigurationDeltaElementLabelMapSerializer {

	/**
	 * Serialize the map of element handles to labels to a {@link String}.
	 */
	String serialize(Map<ElementHandle, String> elementHandleToLabelMap);

	/**
	 * Deserialize a serialized map of element handles to labels.
	 */
	Map<ElementHandle, String> deserialize(String serialized);
}

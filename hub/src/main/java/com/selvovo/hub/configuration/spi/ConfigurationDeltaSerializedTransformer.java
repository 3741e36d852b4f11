package com.selvovo.hub.configuration.spi;

import com.selvovo.hub.context.ElementHandle;

import java.util.Map;

/**
 * Transforms the serialized forms of configuration elements
 */
public interface ConfigurationDeltaSerializedTransformer {

	/**
	 * Applies an update delta's changes to the updated element's serialized form
	 * @param delta
	 * @param serializedUpdatedElement
	 * @return a serialized form of the updated element with the update delta applied
	 */
	<T> T applyUpdateDelta(ConfigurationUpdateDelta delta, T serializedUpdatedElement);

	/**
	 * Replaces reference handles within the serialized element with a new handle
	 * @param referenceMap
	 * @param serializedReferencingElement
	 * @return a serialized form of the referencing element with the reference handles replaced
	 */
	<T> T replaceReferences(Map<ElementHandle, ElementHandle> referenceMap, T serializedReferencingElement);
}

package com.selvovo.hub.configuration.spi;

import com.selvovo.hub.context.ElementHandle;

import java.util.Map;

/**
 * Provides {@link ElementHandle ElementHandles} for the configuration elements that
 * have been created, updated or removed, mapped to labels identifying them
 * to end users.
 * <p>
 * Implementations of this type must be thread-safe.
 */
public interface ConfigurationDeltaElementLabelProvider {
	
	/**
	 * Compute from the given delta a Map where the keys are {@link ElementHandle handles} of the created,
	 * updated, or removed elements and the values are their labels.
	 * @return map of configuration element handles to their labels.
	 */
	Map<ElementHandle, String> getElementHandleToLabelMap(ConfigurationDelta delta);
}

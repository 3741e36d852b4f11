package com.selvovo.hub.configuration.spi;

import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaDescription;

import java.util.Map;

/**
 * Implementations state through isApplicable which element classes they describe; callers are
 * expected to check this before calling toDescription.
 */
public interface ConfigurationElementDeltaDescriptionComputer {

	/**
	 * Computes a description from the given configuration delta element
	 * 
	 * @param element
	 *            the element to traverse
	 * @param labels
	 *            a map of the referenced elements to their labels
	 * @return the description for the given element
	 */
	ConfigurationElementDeltaDescription toDescription(ConfigurationElementDelta element, Map<Object, String> labels);

	/**
	 * @param elementClass
	 * @return whether the given class is applicable for this descriptor
	 */
	boolean isApplicable(Class<?> elementClass);
}

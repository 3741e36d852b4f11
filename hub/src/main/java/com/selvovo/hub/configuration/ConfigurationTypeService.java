package com.selvovo.hub.configuration;

import java.util.Set;

/**
 * Central service to locate configuration types
 */
public interface ConfigurationTypeService {

	/**
	 * @return a configuration type matching the given class, if any
	 */
	<T> ConfigurationType getConfigurationType(Class<T> instanceClass);

	/**
	 * @return the least specific configuration type, if any, that corresponds to the given class
	 */
	<T> ConfigurationType getLeastSpecificConfigurationType(Class<T> instanceClass);

	/**
	 * @return the most specific configuration type, if any, that corresponds to the given class
	 */
	<T> ConfigurationType getMostSpecificConfigurationType(Class<T> instanceClass);

	/**
	 * Get the set of all configuration types.
	 *
	 * @return the set of configuration types
	 */
	Set<ConfigurationType> getTypes();


  /**
   * Looks up a configuration type by its id string.
   */
  ConfigurationType getConfigurationType(String typeId);
}

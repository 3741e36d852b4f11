package com.selvovo.hub.configuration;

import java.util.Map;
import java.util.Set;

/**
 * Contract to provide dependency information within a single configuration, using configuration IDs instead of
 * references to objects in configuration.
 * 
 */
public interface ConfigurationDependencyIdProvider {

	/**
	 * Retrieves the set of IDs upon which the given configuration element with the provided ID depends. These IDs can be
	 * assumed to represent elements within the same (i.e. contemporaneous) configuration.
	 *
	 * @param entityId
	 *            in the configuration
	 * @return the set of immediate dependencies from within the configuration
	 */
	Set<Map.Entry<Object, ConfigurationType>> getImmediateDependencyIds(Object entityId);

}

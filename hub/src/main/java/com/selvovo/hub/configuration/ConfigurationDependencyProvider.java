package com.selvovo.hub.configuration;

import java.util.Set;

/**
 * Contract to provide dependency information within a single configuration, using references to configuration objects
 * within configuration.
 * 
 */
public interface ConfigurationDependencyProvider {

	/**
	 * Retrieves the set of configuration elements upon which the given element depends. The configuration objects are
	 * expected to exist within the same (i.e. contemporaneous) configuration.
	 *
	 * @param entity
	 *            in the configuration
	 * @return the set of immediate dependencies from within the configuration
	 */
	Set<Object> getImmediateDependencies(Object entity);

	/**
	 * Retrieves the reverse of {@link #getImmediateDependencies(Object)}, e.g. the set
	 * of configuration objects which <i>require</i> the provided configuration element. The configuration objects are
	 * expected to exist within the same (i.e. contemporaneous) configuration.
	 *
	 * @param entity
	 *            in the configuration
	 * @return the set of immediate "dependents" from within the configuration
	 */
	Set<Object> getImmediateDependents(Object entity);
}

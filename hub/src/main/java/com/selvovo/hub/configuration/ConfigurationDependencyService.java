package com.selvovo.hub.configuration;

import java.util.Set;

/**
 * Transitive counterpart of ConfigurationDependencyProvider: for A->B->C, dependencies of A are
 * {B, C} and dependents of C are {A, B}.
 */
public interface ConfigurationDependencyService {

	/**
	 * Retrieves the set of configuration elements upon which the given element depends. All dependencies are
	 * recursively traversed; e.g. if A->B->C, the full set returned for A will be {B, C}.
	 *
	 * @param entity
	 *            in the configuration
	 * @return all dependencies as a set of configuration elements
	 */
	public Set<Object> retrieveAllDependencies(Object entity);

	/**
	 * Retrieves the set of configuration elements which depend upon the given element. All dependencies are recursively
	 * traversed; e.g. if A->B->C, the full set returned for C will be {A, B}.
	 *
	 * @param entity
	 *            in the configuration
	 * @return all "dependents" as a set of configuration elements
	 */
	Set<Object> retrieveAllDependents(Object entity);

}

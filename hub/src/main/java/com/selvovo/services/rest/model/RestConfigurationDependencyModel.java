package com.selvovo.services.rest.model;

import com.google.common.collect.ImmutableList;
import com.selvovo.services.rest.model.api.RestConfigurationElementReference;

import java.util.List;

/**
 * Model describing the dependencies and dependents of a configuration element
 */
public class RestConfigurationDependencyModel {

	private final List<RestConfigurationElementReference> dependencies;

	private final List<RestConfigurationElementReference> dependents;

	/**
	 * Constructor
	 * @param dependencies the set of elements that the item depends on
	 * @param dependents The set of elements that depend on the item
	 */
	public RestConfigurationDependencyModel(List<RestConfigurationElementReference> dependencies,
			List<RestConfigurationElementReference> dependents) {
		super();
		// Both lists are required and copied immutably. An element with no dependencies is given
		// an empty list, not null.
		this.dependencies = ImmutableList.copyOf(dependencies);
		this.dependents = ImmutableList.copyOf(dependents);
	}

	/**
	 * Returns the set of elements that this item depends upon, or an empty list if no dependencies
	 *
	 * @return
	 */
	public List<RestConfigurationElementReference> getDependencies() {
		return dependencies;
	}

	/**
	 * returns the set of elements that depend on this item, or an empty list of there are no dependents.
	 *
	 * @return
	 */
	public List<RestConfigurationElementReference> getDependents() {
		return dependents;
	}

}

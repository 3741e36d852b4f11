package com.selvovo.hub.integration.route;

import com.selvovo.artifacts.schema.Schema;

import java.util.List;

/**
 * Shared view of a route source or target, used when collecting all endpoints of a route.
 */
public interface RouteEndpoint {

	/**
	 * Get the id of the collection partition for this {@link RouteEndpoint}.
	 * 
	 * @return the collection partition id
	 */
	String getCollectionPartitionId();

	/**
	 * Get any container attributes that apply to this route.
	 */
	List<ContainerAttribute> getContainerAttributes();

	/**
	 * Get the containment schema for this {@link RouteEndpoint}.
	 */
	Schema getContainmentSchema();
}

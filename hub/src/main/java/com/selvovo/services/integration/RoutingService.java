package com.selvovo.services.integration;

import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.route.Route;

import java.util.List;

/**
 * Source and target partitions are derived from the routes of the given integration.
 */
public interface RoutingService {

	public List<CollectionPartition> getAllSourceCollectionPartitions(final Integration integration);

	public List<CollectionPartition> getAllTargetCollectionPartitions(final Integration integration);

	public List<Collection> getAllSourceCollections(final Integration integration);

	/**
	 * Has missing configuration if there are no collection pairs, or if any collection reference is missing or does not
	 * refer to a real partition
	 */
	boolean hasMissingConfiguration(Route route);
}

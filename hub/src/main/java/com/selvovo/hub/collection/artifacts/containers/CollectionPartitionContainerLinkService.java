/*
 * Contract for listing the container links one level below a position in a partition's containment
 * hierarchy, and for reading a partition's containment schema.
 */
package com.selvovo.hub.collection.artifacts.containers;

import com.google.common.collect.Multimap;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.integration.route.ContainerAttribute;

import java.util.List;
import java.util.Optional;

public interface CollectionPartitionContainerLinkService {

	/**
	 * Given a collectionPartition listChildren
	 */
	Multimap<Field<?>, ContainerLink> listChildren(CollectionPartition collectionPartition,
			List<ContainerAttribute> containerAttributesWithinAncestry,
			Optional<ContainerAttribute> directParentContainerAttribute);

	Schema retrieveContainmentSchema(CollectionPartition collectionPartition);

	/**
	 * Variant for callers holding only an id; the default implementation retrieves the partition
	 * first.
	 */
	Schema retrieveContainmentSchema(String collectionPartitionId);

}

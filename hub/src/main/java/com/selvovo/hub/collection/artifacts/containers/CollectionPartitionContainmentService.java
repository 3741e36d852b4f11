package com.selvovo.hub.collection.artifacts.containers;

import com.selvovo.artifacts.Containment;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.collection.CollectionPartition;

import java.util.List;
import java.util.Optional;

/**
 * Service for interacting with containment hierarchies from a CollectionPartition
 */
public interface CollectionPartitionContainmentService {

	/**
	 * Get the containment which represents the root.
	 */
	Containment getContainment(CollectionPartition collectionPartition);

	/**
	 * An empty parent lists containers for the field regardless of the selected parent container.
	 */
	List<ContainerLink> listContainers(CollectionPartition collectionPartition, Containment containment,
			Field<?> field, Optional<ContainerLink> parent);

}

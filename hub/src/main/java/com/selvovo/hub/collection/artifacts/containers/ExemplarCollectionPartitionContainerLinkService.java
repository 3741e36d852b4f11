/*
 * Finds, for one ContainerLink field of a collection partition, the exemplar container link, or an
 * empty Optional when there is none.
 */
package com.selvovo.hub.collection.artifacts.containers;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.collection.CollectionPartition;

import java.util.Optional;

public interface ExemplarCollectionPartitionContainerLinkService {

	Optional<ContainerLink> findExemplarContainerLinkForField(CollectionPartition collectionPartition,
			Field<ContainerLink> field);

}

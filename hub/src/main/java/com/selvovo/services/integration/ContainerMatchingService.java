package com.selvovo.services.integration;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.integration.route.ArtifactMatching;

import java.util.Optional;
import java.util.Set;

/**
 * Looks up containers whose summaries match, within a container link field of a partition.
 */
public interface ContainerMatchingService {

	/**
	 * Returns a set containing <code>container</code> and the matching child <code>ContainerLink</code>
	 * 
	 * @param field
	 *            the container link parent field to search within
	 * @param container
	 *            Must be a non-null {@link ContainerLink}
	 */
	Set<ContainerLink> findMatchingContainersBySummary(ArtifactMatching artifactMatching, ContainerLink container,
			CollectionPartition collectionPartition, Field<ContainerLink> field, Optional<ContainerLink> valueToCreate);

}

package com.selvovo.services.rest.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Represents the artifact filter for a collection partition.
 *
 */
public class RestCollectionPartitionArtifactFilter {

	/**
	 *  Set of partition ids that key into artifact filter
	 */
	private List<String> collectionPartitionIds;

	/**
	 * Set pf predicates the collectionPartition must satisfy. these will be OR'd together.
	 */
	private List<RestArtifactFilterPredicate> predicates;

	/**
	 * Leaves both lists null. This lets the object be created with no arguments.
	 */
	public RestCollectionPartitionArtifactFilter() {
	}

	/**
	 * Constructor
	 * @param collectionPartitionIds Set of partition ids that key into artifact filter
	 * @param predicates Set of predicates the collectionPartition must satisfy. these will be OR'd together.
	 */
	public RestCollectionPartitionArtifactFilter(List<String> collectionPartitionIds,
			List<RestArtifactFilterPredicate> predicates) {
		super();
		// Both lists are copied into immutable lists, which rejects null lists and null elements.
		// The predicates are combined with OR.
		this.collectionPartitionIds = ImmutableList.copyOf(Preconditions.checkNotNull(collectionPartitionIds, "Must provide collectionPartitionIds"));
		this.predicates = ImmutableList.copyOf(Preconditions.checkNotNull(predicates, "Must provide predicates"));
	}

	/**
	 * Retrieves the ids of the collection partitions keyed by the artifact filter
	 *
	 * @return
	 */
	public List<String> getCollectionPartitionIds() {
		return collectionPartitionIds;
	}

	/**
	 * Retrieves the predicates for the artifact filter. All items with OR'd together
	 *
	 * @return
	 */
	public List<RestArtifactFilterPredicate> getPredicates() {
		return predicates;
	}

}

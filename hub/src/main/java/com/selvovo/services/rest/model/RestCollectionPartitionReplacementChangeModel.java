package com.selvovo.services.rest.model;

import com.google.common.base.Preconditions;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Defines a before/after style change for collection partitions.
 */
public class RestCollectionPartitionReplacementChangeModel {

	/**
	 * Original value to be replaces
	 */
	private final RestCollectionPartition originalPartition;

	/**
	 * New value to replace original
	 */
	private final RestCollectionPartition replacementPartition;

	/**
	 * Constructor
	 *
	 * @param originalPartition The original partition being replaced
	 * @param replacementPartition The new partition replacing the original
	 */
	public RestCollectionPartitionReplacementChangeModel(@NonNull RestCollectionPartition originalPartition,
			@NonNull RestCollectionPartition replacementPartition) {
		// Both partitions must be non-null, and the constructor throws NullPointerException
		// otherwise.
		super();
		this.originalPartition = Preconditions.checkNotNull(originalPartition);
		this.replacementPartition = Preconditions.checkNotNull(replacementPartition);
	}

	/**
	 *
	 * @return The original partition being replaced
	 */
	public RestCollectionPartition getOriginalPartition() {
		return originalPartition;
	}

	/**
	 * @return The new partition replacing the original
	 */
	public RestCollectionPartition getReplacementPartition() {
		return replacementPartition;
	}
}

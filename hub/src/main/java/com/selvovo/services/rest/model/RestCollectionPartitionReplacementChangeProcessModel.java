package com.selvovo.services.rest.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Represents a set of change to apply to {@link RestCollectionPartition}s
 */
public class RestCollectionPartitionReplacementChangeProcessModel {

	/**
	 * Set of requested changes
	 */
	private final List<RestCollectionPartitionReplacementChangeModel> changes;

	/**
	 * Constructor
	 *
	 * @param changes The request changes to process
	 */
	public RestCollectionPartitionReplacementChangeProcessModel(
			@NonNull List<RestCollectionPartitionReplacementChangeModel> changes) {
		super();
		// The constructor copies the list immutably, so a null list or a null element throws
		// NullPointerException.
		this.changes = ImmutableList.copyOf(changes);
	}

	/**
	 *
	 * @return The request changes to process
	 */
	public List<RestCollectionPartitionReplacementChangeModel> getChanges() {
		return changes;
	}

}

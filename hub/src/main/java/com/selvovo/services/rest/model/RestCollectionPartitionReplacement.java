package com.selvovo.services.rest.model;

import com.google.common.base.Preconditions;

/**
 * Holds on a collection partition replacement that can be part of a partition replace finderId
 */
public class RestCollectionPartitionReplacement {

	/**
	 * Both fields stay null until their setters are called, and each setter throws
	 * NullPointerException on null.
	 */
	private String currentId;

	private RestCollectionPartition replacement;

	public String getCurrentId() {
		return currentId;
	}

	public void setCurrentId(String partitionId) {
		this.currentId = Preconditions.checkNotNull(partitionId);
	}

	public RestCollectionPartition getReplacement() {
		return replacement;
	}

	public void setReplacement(RestCollectionPartition partition) {
		this.replacement = Preconditions.checkNotNull(partition);
	}
}

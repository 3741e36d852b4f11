/*
 * Mutable holder that pairs an integration id with its list of collection pair ids. The id starts
 * as null and the list starts empty.
 */
package com.selvovo.internal.services.rest.model;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class RestIntegrationCollectionPairIds {
	@Nullable
	private String id;
	private List<RestCollectionPairIds> collectionPairIds = Collections.emptyList();

	@Nullable
	public String getId() {
		return id;
	}

	public List<RestCollectionPairIds> getCollectionPairIds() {
		return collectionPairIds;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCollectionIdsPairs(List<RestCollectionPairIds> pairIds) {
		// Stores an immutable copy, so later changes to the passed list do not show here; a null
		// list or a null element throws.
		collectionPairIds = ImmutableList.copyOf(pairIds);
	}
}

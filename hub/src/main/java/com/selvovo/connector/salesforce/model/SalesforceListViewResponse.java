/*
 * Paged list-view response that adds the "listviews" array to the next-records url of its base,
 * returning an empty list when the array is absent.
 */
package com.selvovo.connector.salesforce.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class SalesforceListViewResponse extends SalesforceRecordResponse {

	@SerializedName("listviews")
	@Nullable
	private List<SalesforceView> listViews;

	public List<SalesforceView> getListViews() {
		return MoreObjects.firstNonNull(listViews, ImmutableList.of());
	}
}

package com.selvovo.connector.zendesk.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Abstract superclass for all API responses that might be paged.
 */
public abstract class ZendeskPaginatedResponse {
	/**
	 * Null on the last page; stop paging when it is null.
	 */
	@SerializedName("next_page")
	private String nextPage;

	@Nullable
	public String getNextPage() {
		return nextPage;
	}
}

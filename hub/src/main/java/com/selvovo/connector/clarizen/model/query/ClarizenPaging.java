/*
 * Holds a page window as string offset and limit values, plus a hasMore flag.
 */
package com.selvovo.connector.clarizen.model.query;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class ClarizenPaging {

	private static final String DEFAULT_PAGE_SIZE = "100";
	/**
	 * Marks the end of results: it has no from or limit value, and hasMore is false.
	 */
	public static final ClarizenPaging NO_MORE_PAGES = new ClarizenPaging(null, null, false);
	/**
	 * Requests start here: offset "0" and page size "100", both sent as strings.
	 */
	public static final ClarizenPaging INITIAL_PAGING = new ClarizenPaging("0", DEFAULT_PAGE_SIZE, false);
    
	@SerializedName("from")
	@Nullable
	private final String from;
	
	@SerializedName("limit")
	@Nullable
	private final String limit;

	private final boolean hasMore;
	
	ClarizenPaging(@Nullable String from, @Nullable String limit, boolean hasMore) {
		this.from = from;
		this.limit = limit;
		this.hasMore = hasMore;
	}
	
	@Nullable
	String getFrom() {
		return from;
	}
	
	public boolean hasMore() {
		return hasMore;
	}
	
	@Nullable
	String getLimit() {
		return limit;
	}
}

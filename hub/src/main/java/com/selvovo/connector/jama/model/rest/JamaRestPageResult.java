/*
 * Holds the paging counters of one page: the index of its first result, how many results it holds
 * and the total across all pages.
 */
package com.selvovo.connector.jama.model.rest;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Gson placeholder for the JSON response of a REST paginated metadata section.
 * 
 * 
 */
public class JamaRestPageResult {

	@SerializedName("startIndex")
	@Nullable
	private Integer startIndex;
	@SerializedName("resultCount")
	@Nullable
	private Integer resultCount;
	@SerializedName("totalResults")
	@Nullable
	private Integer totalResults;

	/**
	 * Package-private, so code outside this package cannot create one; Gson instantiates it
	 * reflectively when reading.
	 */
	JamaRestPageResult() {
	}

	@Nullable
	public Integer getStartIndex() {
		return startIndex;
	}

	@Nullable
	public Integer getResultCount() {
		return resultCount;
	}

	@Nullable
	public Integer getTotalResults() {
		return totalResults;
	}

}

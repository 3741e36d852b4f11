/*
 * Query request body that starts at page 1 with a fixed page size of 100; setPaging changes only
 * the page number.
 */
package com.selvovo.connector.intland.codebeamer.model.v3;

import com.google.gson.annotations.SerializedName;

public class CodeBeamerV3ItemQueryRequest {
	private static final int DEFAULT_MAX_PAGE_SIZE = 100;

	private static final int STARTING_PAGE = 1;

	@SerializedName("page")
	private Integer page = STARTING_PAGE;
	@SerializedName("pageSize")
	private final Integer maxPageSize = DEFAULT_MAX_PAGE_SIZE;
	@SerializedName("queryString")
	private final String queryString;

	public CodeBeamerV3ItemQueryRequest(String queryString) {
		this.queryString = queryString;
	}

	public void setPaging(Integer nextPage) {
		this.page = nextPage;
	}
}

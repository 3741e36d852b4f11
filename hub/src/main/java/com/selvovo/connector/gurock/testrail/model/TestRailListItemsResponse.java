package com.selvovo.connector.gurock.testrail.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Holds data returned by a TestRail list operation for all item resources such as sections, cases, tests, etc.
 * 
 */
public class TestRailListItemsResponse extends TestRailPaginatedResponse {

	/**
	 * Gson fills this one field from whichever key the endpoint uses, so one class serves every
	 * list response. If several of these keys appear in the same JSON, the last one read wins.
	 */
	@SerializedName(value = "cases", alternate = { "sections", "runs", "plans", "tests", "results" })
	private TestRailItem[] items;

	public List<TestRailItem> getItems() {
		return this.items == null ? Collections.<TestRailItem> emptyList() : Arrays.asList(this.items);
	}

}

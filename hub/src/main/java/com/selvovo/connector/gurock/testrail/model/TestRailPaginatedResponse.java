/*
 * Base class for paginated TestRail list responses, holding the _links object whose next entry
 * points to the following page.
 */
package com.selvovo.connector.gurock.testrail.model;

import com.google.gson.annotations.SerializedName;

public abstract class TestRailPaginatedResponse {

	@SerializedName("_links")
	private TestRailPaginationLinks links;

	public TestRailPaginationLinks getLinks() {
		return links;
	}

}

/*
 * Drives paged REST reads by following the next link in each TestRail paginated payload until that
 * link is absent or empty.
 */
package com.selvovo.connector.gurock.testrail.options;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.PaginationStrategy;
import com.selvovo.connector.gurock.testrail.model.TestRailPaginatedResponse;

public class TestRailPaginationStrategy<T extends TestRailPaginatedResponse> extends PaginationStrategy<T> {

	@Override
	public boolean hasMorePages(String path, RestResponse<T> response) {
		return response.getPayload().getLinks() != null && !Strings.isNullOrEmpty(response.getPayload().getLinks().getNext());
	}

	@Override
	public String getNextPagePath(String path, RestResponse<T> response) {
		// The link is turned into a client-relative path, so "/api/v2/get_projects&offset=250"
		// becomes "get_projects&offset=250".
		return Preconditions.checkNotNull(response.getPayload().getLinks().getNext()).replace("/api/v2/", "");
	}

}

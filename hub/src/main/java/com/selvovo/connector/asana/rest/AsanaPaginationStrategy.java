/*
 * Drives paged GETs by asking each page's payload what to do next. Paging continues while the
 * payload reports a next page and follows the path that payload supplies.
 */
package com.selvovo.connector.asana.rest;

import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.PaginationStrategy;
import com.selvovo.connector.asana.model.AsanaPagedResponse;

public class AsanaPaginationStrategy<T extends AsanaPagedResponse> extends PaginationStrategy<T> {

	@Override
	public boolean hasMorePages(String currentPath, RestResponse<T> currentPage) {
		return currentPage.getPayload().hasNextPage();
	}

	@Override
	public String getNextPagePath(String currentPath, RestResponse<T> currentPage) {
		return currentPage.getPayload().getNextPagePath();
	}
}

/*
 * Pages through list responses using the pagination info in each payload, adding a page number to
 * the first request's path.
 */
package com.selvovo.connector.aha.rest;

import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.PaginationStrategy;
import com.selvovo.connector.aha.model.AhaPaginatedResponse;
import com.selvovo.connector.aha.model.AhaPagination;

/**
 * The PaginationStrategy requests further pages by appending a page query parameter to the initial request path.
 * 
 */
public class AhaPaginationStrategy<T extends AhaPaginatedResponse> extends PaginationStrategy<T> {

	@Override
	public boolean hasMorePages(String initialRequestPath, RestResponse<T> currentResponse) {
		AhaPagination paginationInfo = currentResponse.getPayload().getPaginationInfo();
		// Pages are compared by number: page 2 of 3 asks for more, page 3 of 3 stops.
		return paginationInfo.getCurrentPage() < paginationInfo.getTotalPages();
	}

	@Override
	public String getNextPagePath(String initialRequestPath, RestResponse<T> currentResponse) {
		String separator = "?";
		// The path is always rebuilt from the initial path, so "/users" yields "/users?page=2" and
		// "/users?email=x" yields "/users?email=x&page=2".
		if (initialRequestPath.contains("?")) {
			separator = "&";
		}
		return initialRequestPath + separator + "page=" + getNextPage(currentResponse);
	}

	private int getNextPage(RestResponse<T> currentResponse) {
		return currentResponse.getPayload().getPaginationInfo().getCurrentPage() + 1;
	}
}

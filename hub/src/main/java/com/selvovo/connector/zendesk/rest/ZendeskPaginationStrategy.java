/*
 * Drives paging for Zendesk responses by reading the next page from each payload: a non-null value
 * means another request is needed, and that value is used as its path.
 */
package com.selvovo.connector.zendesk.rest;

import com.google.common.base.Strings;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.PaginationStrategy;
import com.selvovo.connector.zendesk.model.ZendeskPaginatedResponse;

public class ZendeskPaginationStrategy<T extends ZendeskPaginatedResponse> extends PaginationStrategy<T> {

	@Override
	public boolean hasMorePages(String path, RestResponse<T> response) {
		return response.getPayload().getNextPage() != null;
	}

	@Override
	public String getNextPagePath(String path, RestResponse<T> response) {
		return Strings.nullToEmpty(response.getPayload().getNextPage());
	}

}

/*
 * Pages through Innovator results by following the server's next link. Paging continues while the
 * payload carries a next link, and that link, with spaces replaced by '+', becomes the next path.
 */
package com.selvovo.connector.aras.innovator.rest;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.PaginationStrategy;
import com.selvovo.connector.aras.innovator.model.InnovatorPagedResponse;

public class InnovatorPaginationStrategy<T extends InnovatorPagedResponse> extends PaginationStrategy<T> {

	@Override
	public boolean hasMorePages(String originalPath, RestResponse<T> response) {
		return response.getPayload().getNextLink() != null;
	}

	@Override
	public String getNextPagePath(String originalPath, RestResponse<T> response) {
		// checkNotNull throws NullPointerException if this is called for a page without a next
		// link.
		return Preconditions.checkNotNull(response.getPayload().getNextLink()).replaceAll(" ", "+");
	}
}

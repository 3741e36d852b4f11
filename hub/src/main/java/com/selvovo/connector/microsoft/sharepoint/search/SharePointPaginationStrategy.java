/*
 * Follows SharePoint's next-page link: paging continues while the response payload carries a next
 * URI and stops once it is null. The current page path is not used by either method.
 */
package com.selvovo.connector.microsoft.sharepoint.search;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.PaginationStrategy;
import com.selvovo.connector.microsoft.sharepoint.model.CollectionResponse;

public class SharePointPaginationStrategy extends PaginationStrategy<CollectionResponse> {

	@Override
	public boolean hasMorePages(String currentPage, RestResponse<CollectionResponse> currentResponse) {
		return currentResponse.getPayload().getNextUri() != null;
	}

	@Override
	public String getNextPagePath(String currentPage, RestResponse<CollectionResponse> currentResponse) {
		// Throws NullPointerException when no next URI exists, so it must only be called after
		// hasMorePages has returned true.
		return Preconditions.checkNotNull(currentResponse.getPayload().getNextUri());
	}

}

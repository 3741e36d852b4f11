/*
 * Drives paged GET requests by following the next link carried in each response payload, not by
 * computing offsets; both methods ignore the request URI.
 */
package com.selvovo.connector.taucraft.targetprocess.search;

import com.google.common.base.Strings;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.PaginationStrategy;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessPagedResponse;

public class TargetprocessPaginationStrategy<T extends TargetprocessPagedResponse> extends PaginationStrategy<T> {

    @Override
    public boolean hasMorePages(String uriWithExpectedMaxResults, RestResponse<T> response) {
        // Another page exists only when the payload's next link is neither null nor empty.
        return !Strings.isNullOrEmpty(response.getPayload().getNext());
    }

    @Override
    public String getNextPagePath(String uriWithExpectedMaxResults, RestResponse<T> response) {
        // Spaces are encoded as %20 so the link can be requested as a path, and a null link
        // becomes an empty string.
        return Strings.nullToEmpty(response.getPayload().getNext()).replace(" ", "%20");
    }

}

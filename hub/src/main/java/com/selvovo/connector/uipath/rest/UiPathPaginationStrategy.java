/*
 * Drives paging for UiPath list responses: the payload says whether another page exists and where
 * it starts, and the next path repeats the original request with a skip offset.
 */
package com.selvovo.connector.uipath.rest;

import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.PaginationStrategy;
import com.selvovo.connector.uipath.model.UiPathPaginatedResponse;

import java.text.MessageFormat;

public class UiPathPaginationStrategy<T extends UiPathPaginatedResponse> extends PaginationStrategy<T> {

    @Override
    public boolean hasMorePages(String currentPath, RestResponse<T> response) {
        return response.getPayload().hasNextPage();
    }

    @Override
    public String getNextPagePath(String initialRequestPath, RestResponse<T> response) {
        int skip = response.getPayload().getNextPageStart();

        // For example, /testcases with a next start of 1000 becomes /testcases?skip=1000, and the
        // # pattern stops a grouping comma.
        char operator = initialRequestPath.contains("?") ? '&' : '?';
        return MessageFormat.format("{0}{1}skip={2,number,#}", initialRequestPath, operator, skip);
    }

}

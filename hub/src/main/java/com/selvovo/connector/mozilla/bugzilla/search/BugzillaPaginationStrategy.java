/*
 * Pages through Bugzilla list results with limit and offset parameters, 200 results per page.
 */
package com.selvovo.connector.mozilla.bugzilla.search;

import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.PaginationStrategy;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaAbstractApiListResponse;

public class BugzillaPaginationStrategy<T extends BugzillaAbstractApiListResponse<?>> extends PaginationStrategy<T> {

    public static final int PAGE_SIZE = 200;
    private final String baseUrl;
    /**
     * Counts the pages requested after the first, so one instance serves one search only.
     */
    private int currentPageOffset = 0;

    public BugzillaPaginationStrategy(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public String getFirstPagePath() {
        return baseUrl + "&limit=" + PAGE_SIZE;
    }

    @Override
    public boolean hasMorePages(String path, RestResponse<T> response) {
        // A full page means more may follow. If the last page holds exactly 200 items, one more
        // request returns fewer and paging stops.
        return response.getPayload().getObjects().size() == PAGE_SIZE;
    }

    @Override
    public String getNextPagePath(String path, RestResponse<T> response) {
        return getFirstPagePath() + "&offset=" + (PAGE_SIZE * ++currentPageOffset);
    }

}

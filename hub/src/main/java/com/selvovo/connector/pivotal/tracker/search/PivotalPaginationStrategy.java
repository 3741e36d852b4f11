/*
 * Pages through Pivotal Tracker list requests with limit and offset steps of 500, stopping once
 * the X-Tracker-Pagination-Total header shows no more results. offset is mutable state, so each
 * paged request needs its own instance.
 */
package com.selvovo.connector.pivotal.tracker.search;

import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.PaginationStrategy;

public class PivotalPaginationStrategy<T> extends PaginationStrategy<T> {

    private static final int PAGE_SIZE = 500;
    private final String baseUrl;
    private int offset = 0;

    public PivotalPaginationStrategy(String baseUrl) {
        this.baseUrl = baseUrl;

    }

    public String getPaginatedBaseUrl() {
        return baseUrl + paramChar() + "limit=" + PAGE_SIZE;
    }

    /**
     * offset is the start of the last requested page. With a total of 1200: 0+500 < 1200, so the
     * next path uses offset 500; 500+500 < 1200 gives offset 1000; 1000+500 is not below 1200, so
     * paging stops.
     */
    @Override
    public boolean hasMorePages(String path, RestResponse<T> response) {
        long totalResults = Long.parseLong(response.getHeader("X-Tracker-Pagination-Total"));
        return offset + PAGE_SIZE < totalResults;
    }

    @Override
    public String getNextPagePath(String path, RestResponse<T> response) {
        offset += PAGE_SIZE;
        return baseUrl + paramChar() + "offset=" + offset + "&limit=" + PAGE_SIZE;
    }

    /**
     * A base URL that already has a query, such as the stories URL with fields=, gets "&limit=500"
     * rather than "?limit=500".
     */
    private String paramChar() {
        return baseUrl.contains("?") ? "&" : "?";
    }
}

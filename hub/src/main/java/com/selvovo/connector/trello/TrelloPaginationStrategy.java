package com.selvovo.connector.trello;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.PaginationStrategy;
import com.selvovo.artifacts.spi.UriUtil;

/**
 * Indicate if a result set is paginated and if there are more pages.
 */
public abstract class TrelloPaginationStrategy<T> extends PaginationStrategy<T> {
    /**
     * Pages hold at most this many results; a page of exactly this size is taken to mean more
     * results may follow.
     */
    @VisibleForTesting
    public static final int MAX_PAGE_SIZE = 1000;

    /**
     * Caps paging so at most 101 pages (indexes 0 to 100) are fetched, about 101,000 results.
     */
    private static final int MAX_PAGE_INDEX = 100;
    private static final int INITIAL_PAGE_INDEX = 0;

    private final String apiPath;
    /**
     * Mutable state: each instance tracks one paging sequence and is not reset, so it should not
     * be reused across searches.
     */
    private int pageIndex = INITIAL_PAGE_INDEX;

    public TrelloPaginationStrategy(String apiPath) {
        this.apiPath = apiPath;
    }

    /**
     * More pages exist only if the current page is full and the cap is not yet reached; a short or
     * empty page ends paging.
     */
    @Override
    public boolean hasMorePages(String path, RestResponse<T> response) {
        T payload = response.getPayload();

        int numberOfResultsOnCurrentPage = getCurrentResultsSize(payload);

        return (numberOfResultsOnCurrentPage == MAX_PAGE_SIZE && pageIndex < MAX_PAGE_INDEX);
    }

    /**
     * Return the number of results on the current result set
     * 
     * @param payload
     *            the results of the current page
     * @return the current number of results
     */
    protected abstract int getCurrentResultsSize(T payload);

    @Override
    public String getNextPagePath(String path, RestResponse<T> response) {
        // Increments before building the path, so the first call yields page 1 after page 0.
        pageIndex++;
        // The page index is substituted into the API path's form parameters.
        return UriUtil.replaceFormParameters(apiPath, pageIndex);
    }

    @Override
    public String getFirstPagePath() {
        // The first page always uses index 0, independent of the current pageIndex.
        return UriUtil.replaceFormParameters(apiPath, INITIAL_PAGE_INDEX);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("apiPath", apiPath).add("pageIndex", pageIndex).toString();
    }
}

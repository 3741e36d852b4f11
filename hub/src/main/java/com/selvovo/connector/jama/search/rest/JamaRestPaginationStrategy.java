package com.selvovo.connector.jama.search.rest;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.PaginationStrategy;
import com.selvovo.connector.jama.model.rest.JamaPaginatedResponse;
import com.selvovo.connector.jama.model.rest.JamaRestPageResult;
import com.selvovo.connector.jama.model.rest.JamaRestSearchInfo;

import org.eclipse.jdt.annotation.NonNull;

/**
 * A strategy that relies on paging information returned by the JAMA server in the response body. The following is
 * information that is needed to be returned in the body.
 * 
 * <pre>
 * "startIndex":0,
 * "pageSize":20,
 * "currentPage":0,
 * "resultCount":128,
 * "totalResults":128,
 * "totalPages":7
 * </pre>
 * 
 * 
 * 
 * @param <T>
 *            the JAMA response type
 */
public class JamaRestPaginationStrategy<T extends JamaPaginatedResponse<?>> extends PaginationStrategy<T> {

	/**
	 * Used both as the maxResults sent to the server and as the step between startAt values, so
	 * the two always agree.
	 */
	private static final int MAX_RESULTS = 50;
	/**
	 * Mutable paging state: an instance walks one result set once and is not reset, so a new
	 * strategy is created for each paged request.
	 */
	private int currentIndex = 0;
	private final String basePath;

	/**
	 * Create a new instance.
	 * 
	 * @param basePath
	 *            the starting path
	 */
	public JamaRestPaginationStrategy(String basePath) {
		this.basePath = basePath;
	}

	@Override
	public boolean hasMorePages(@NonNull String path, @NonNull RestResponse<T> response) {
		JamaPaginatedResponse<?> searchResult = response.getPayload();

		// If the response does not have valid pageInfo, assume that there is
		// not another page.
		JamaRestSearchInfo searchResultInfo = searchResult.getSearchResult();
		// A payload with no search result or no page info ends paging after the current page
		// instead of looping.
		if (searchResultInfo == null) {
			return false;
		}

		JamaRestPageResult pageInfo = searchResultInfo.getPageInfo();

		if (pageInfo == null) {
			return false;
		}

		return doesPageInfoHaveMorePages(pageInfo);
	}

    /*
     * Total pages = ceil(Total results / Page size) [integer]
     * currentPage < totalPages
     * startIndex + resultCount < totalResults
     */
	@VisibleForTesting
	boolean doesPageInfoHaveMorePages(JamaRestPageResult pageInfo) {
		Integer startIndex = pageInfo.getStartIndex();
		Integer resultCount = pageInfo.getResultCount();
		Integer totalResults = pageInfo.getTotalResults();

        boolean returnValue;
        // Any missing count stops paging. For example startIndex 100, resultCount 28, totalResults
        // 128 gives 128 < 128, false, so the last page ends the walk.
        if (startIndex == null || resultCount == null || totalResults == null) {
            returnValue = false;
        } else {
            if (totalResults <= 0) {
                returnValue = false;
            } else {
                returnValue = (startIndex + resultCount) < totalResults;
            }
        }

        return returnValue;
	}

	@Override
	public String getNextPagePath(String path, RestResponse<T> response) {
		// The next index comes from the page size, not from the server's startIndex or
		// resultCount. With 50 the sequence is startAt=0, 50, 100.
		currentIndex = currentIndex + MAX_RESULTS;
        return getPaginatedUrl(currentIndex);
	}

    @Override
    public String getFirstPagePath() {
        return getPaginatedUrl(0);
    }

    private String getPaginatedUrl(int index) {
        StringBuilder builder = new StringBuilder(basePath);
        // The base path must already contain a query string, since the parameters are appended
        // with '&' and never with '?'.
        return builder.append("&maxResults=").append(MAX_RESULTS).append("&startAt=").append(index).toString();
    }

}

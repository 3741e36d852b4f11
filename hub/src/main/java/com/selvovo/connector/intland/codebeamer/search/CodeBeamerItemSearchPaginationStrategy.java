/*
 * Supplies page URLs for a paged item query with a fixed query string and a page size of 100
 * unless another size is given. The first page is page 1, each later path is built from the page
 * number in the previous response, and CodeBeamerPageCalculator decides when to stop.
 */
package com.selvovo.connector.intland.codebeamer.search;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.PaginationStrategy;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerItemSearchResponse;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerPagedResponse;

class CodeBeamerItemSearchPaginationStrategy extends PaginationStrategy<CodeBeamerItemSearchResponse> {

    private static final int DEFAULT_MAX_PAGE_SIZE = 100;

    private final String queryString;

    private final int maxPageSize;

    private final CodeBeamerPageCalculator pageCalculator = new CodeBeamerPageCalculator();

    CodeBeamerItemSearchPaginationStrategy(String escapedQueryString) {
        this.queryString = escapedQueryString;
        this.maxPageSize = DEFAULT_MAX_PAGE_SIZE;
    }

    CodeBeamerItemSearchPaginationStrategy(String escapedQueryString, int maxPageSize) {
        queryString = escapedQueryString;
        this.maxPageSize = maxPageSize;
    }

    @Override
    public boolean hasMorePages(String path, RestResponse<CodeBeamerItemSearchResponse> response) {
        // The payload must also be a CodeBeamerPagedResponse. The calculator returns true while
        // total / size >= page, so with 250 results and size 100, page 2 continues and page 3
        // stops.
        return pageCalculator.hasMorePages((CodeBeamerPagedResponse) response.getPayload());
    }

    @Override
    public String getNextPagePath(String path, RestResponse<CodeBeamerItemSearchResponse> response) {
        CodeBeamerItemSearchResponse payload = response.getPayload();
        Integer page = payload.getPage();
        // The next page number comes from the response, so a payload without one cannot continue
        // and raises ConnectorException.
        if (page == null) {
            throw new ConnectorException("No page returned to form the next url.");
        }
        return UriUtil.replaceUriVariables("/query/page/{pageNumber}?pagesize={size}&queryString={queryString}",
                page + 1, maxPageSize, queryString);
    }

    @Override
    public String getUriForFirstPage() {
        return UriUtil.replaceFormParameters("/query/page/1?pagesize={size}&queryString={queryString}", maxPageSize,
                queryString);
    }

}

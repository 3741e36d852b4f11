/*
 * Supplies page URLs for a paged user search filtered by an already escaped query string, at 100
 * users per page. The first page is page 1, and each next page is the previous response's page
 * plus one. CodeBeamerPageCalculator decides from size, total and page whether to continue.
 */
package com.selvovo.connector.intland.codebeamer.search;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.PaginationStrategy;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerPagedResponse;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerPersonSearchResponse;

import java.text.MessageFormat;

public class CodeBeamerPersonSearchPaginationStrategy extends PaginationStrategy<CodeBeamerPersonSearchResponse> {

    private static final int MAX_PAGE_SIZE = 100;

    /**
     * Inserted into the URL unchanged, so callers must pass it already escaped.
     */
    private final String escapedQueryString;

    private final CodeBeamerPageCalculator pageCalculator = new CodeBeamerPageCalculator();

    public CodeBeamerPersonSearchPaginationStrategy(String escapedQueryString) {
        this.escapedQueryString = escapedQueryString;
    }

    @Override
    public boolean hasMorePages(String path, RestResponse<CodeBeamerPersonSearchResponse> response) {
        return pageCalculator.hasMorePages((CodeBeamerPagedResponse) response.getPayload());
    }

    @Override
    public String getNextPagePath(String path, RestResponse<CodeBeamerPersonSearchResponse> response) {
        CodeBeamerPersonSearchResponse payload = response.getPayload();
        Integer page = payload.getPage();
        // Without a page number in the response the next path cannot be formed, so
        // ConnectorException is raised.
        if (page == null) {
            throw new ConnectorException("No page returned to form the next url.");
        }
        // The filter is a format argument, not part of the pattern, so quotes in it are not
        // treated as MessageFormat syntax.
        return MessageFormat.format("/users/page/{0}?pagesize={1}&filter={2}", page + 1, MAX_PAGE_SIZE,
                escapedQueryString);
    }

    @Override
    public String getUriForFirstPage() {
        return MessageFormat.format("/users/page/1?pagesize={0}&filter={1}", MAX_PAGE_SIZE, escapedQueryString);
    }
}

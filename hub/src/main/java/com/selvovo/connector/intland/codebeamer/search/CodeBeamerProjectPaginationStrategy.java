/*
 * Supplies page URLs for listing all projects, 100 per page, with no filter. getFirstPageUrl gives
 * page 1, getNextPagePath adds one to the page number in the last response, and hasMorePages
 * defers to CodeBeamerPageCalculator.
 */
package com.selvovo.connector.intland.codebeamer.search;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.PaginationStrategy;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerPagedResponse;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerProjectSearchResponse;

import java.text.MessageFormat;

public class CodeBeamerProjectPaginationStrategy extends PaginationStrategy<CodeBeamerProjectSearchResponse> {

    private static final int MAX_PAGE_SIZE = 100;

    private final CodeBeamerPageCalculator pageCalculator = new CodeBeamerPageCalculator();

    @Override
    public boolean hasMorePages(String path, RestResponse<CodeBeamerProjectSearchResponse> response) {
        // The payload must also be a CodeBeamerPagedResponse. No more pages are reported if size,
        // total or page is missing, if size or total is not positive, if page is negative, or if
        // size equals total.
        return pageCalculator.hasMorePages((CodeBeamerPagedResponse) response.getPayload());
    }

    @Override
    public String getNextPagePath(String path, RestResponse<CodeBeamerProjectSearchResponse> response) {
        Integer page = response.getPayload().getPage();
        if (page != null) {
            return MessageFormat.format("/projects/page/{0}?pagesize={1}", page + 1, MAX_PAGE_SIZE);
        } else {
            throw new ConnectorException("Unable to determine url for next page.");
        }
    }

    public String getFirstPageUrl() {
        return MessageFormat.format("/projects/page/1?pagesize={0}", MAX_PAGE_SIZE);
    }

}

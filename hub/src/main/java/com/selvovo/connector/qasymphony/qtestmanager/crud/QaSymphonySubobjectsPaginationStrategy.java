package com.selvovo.connector.qasymphony.qtestmanager.crud;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.PaginationStrategy;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonySubobjectsResult;

public class QaSymphonySubobjectsPaginationStrategy<T extends QaSymphonySubobjectsResult<?>> extends
        PaginationStrategy<T> {

    @Override
    public boolean hasMorePages(String path, RestResponse<T> response) {
        boolean returnValue;
        T results = response.getPayload();
        Long total = results.getTotal();
        Long page = results.getPage();
        Long pageSize = results.getPageSize();
        if (total == null || page == null || pageSize == null) {
            // If any of these are null then we cannot page.
            returnValue = false;
        } else if (total <= 0 || page < 0 || pageSize <= 0) {
            // A non-positive total or page size, or a negative page, is not valid - so can't page.
            returnValue = false;
        } else {
            // Pages are taken as 1-based: with total 25 and page size 10, page 2 covers 20 items,
            // so a page 3 is still requested; at page 3, 30 >= 25 stops.
            returnValue = total > (page * pageSize);
        }
        return returnValue;
    }

    @Override
    public String getNextPagePath(String path, RestResponse<T> response) {
        QaSymphonySubobjectsResult<?> results = response.getPayload();
        Long page = results.getPage();
        if (page == null) {
            throw new ConnectorException("Unable to retrieve page.  Page value is missing.");
        }
        // The next page is the current page plus one, appended as a page query parameter.
        return UriUtil.replaceUriVariables("{path:unencoded}" + getCorrectQuerySeparator(path) + "page={page}", path,
                page + 1);
    }

    private String getCorrectQuerySeparator(String path) {
        /*
         * Use "&" if the path already has a query string, otherwise "?".
         */
        String[] parts = path.split("\\?");
        // Splitting on "?" yields one part only when the path has no query string.
        return parts.length == 1 ? "?" : "&";
    }
}

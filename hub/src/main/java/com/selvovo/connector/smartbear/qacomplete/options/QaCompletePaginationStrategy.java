/*
 * Pages through a QAComplete list URL by appending Offset and Limit query parameters.
 * getFirstPagePath gives the offset-0 path that callers pass to doGetPaged. hasMorePages and
 * getNextPagePath both read the result set metadata of the latest response.
 */
package com.selvovo.connector.smartbear.qacomplete.options;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.PaginationStrategy;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteResponse;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteResponseMetadata;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteResultSet;

public class QaCompletePaginationStrategy<T extends QaCompleteResponse> extends PaginationStrategy<T> {

    /**
     * Sent as Limit, and also the step added to the offset for each next page.
     */
    private static final int MAX_PAGE_SIZE = 500;

    private final String baseUrl;

    public QaCompletePaginationStrategy(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public boolean hasMorePages(String path, RestResponse<T> response) {
        QaCompleteResponseMetadata metadata = response.getPayload().getMetadata();
        QaCompleteResultSet resultSet = metadata.getResultSet();

        Long count = resultSet.getCount();
        Long offset = resultSet.getOffset();
        Long total = resultSet.getTotal();

        if (count != null && offset != null && total != null) {
            // For example, total 700, offset 0 and count 500 gives 700 >= 500, so another page is
            // requested.
            return total >= (offset + count);
        }

        throw new ConnectorException(
                "Could not determine if more pages exist because at least one of count, offset, and total is null");
    }

    @Override
    public String getNextPagePath(String path, RestResponse<T> response) {
        QaCompleteResponseMetadata metadata = response.getPayload().getMetadata();
        QaCompleteResultSet resultSet = metadata.getResultSet();

        Long offset = resultSet.getOffset();
        if (offset == null) {
            throw new ConnectorException("Could not get next page path because offset is null in result set");
        }
        // The step is the fixed page size, not the returned count, so offset 500 becomes 1000.
        offset += MAX_PAGE_SIZE;

        return getQueryString(baseUrl, offset);
    }

    @Override
    public String getFirstPagePath() {
        return getQueryString(baseUrl, 0L);
    }

    private String getQueryString(String path, Long offset) {
        String querySymbol = "?";
        // Uses & when the URL already carries a query string, so the paging parameters are added
        // to the existing ones.
        if (path.contains("?")) {
            querySymbol = "&";
        }
        return baseUrl + querySymbol + "Offset=" + offset + "&Limit=" + MAX_PAGE_SIZE;
    }
}

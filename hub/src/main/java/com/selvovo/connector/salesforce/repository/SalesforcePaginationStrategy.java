/*
 * Pages through Salesforce record responses by following the next-records URL in each payload, and
 * stops when that URL is null or empty.
 */
package com.selvovo.connector.salesforce.repository;

import com.google.common.base.Strings;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.PaginationStrategy;
import com.selvovo.connector.salesforce.model.SalesforceRecordResponse;

/**
 * Implementation of {@link PaginationStrategy} for the Salesforce API.
 */
public class SalesforcePaginationStrategy<T extends SalesforceRecordResponse> extends PaginationStrategy<T> {

    @Override
    public boolean hasMorePages(String path, RestResponse<T> response) {
        return !Strings.isNullOrEmpty(response.getPayload().getNextRecordsUrl());
    }

    @Override
    public String getNextPagePath(String path, RestResponse<T> response) {
        String nextPage = response.getPayload().getNextRecordsUrl();
        return removeBasePathFromUrl(nextPage);
    }

    private String removeBasePathFromUrl(String url) {
        // The versioned data prefix is removed so the next page becomes a path relative to the
        // client's base path, for example "/services/data/v42.0/query/abc-2000" becomes
        // "/query/abc-2000".
        return url.replaceAll("/services/data/v42.0", "");
    }
}

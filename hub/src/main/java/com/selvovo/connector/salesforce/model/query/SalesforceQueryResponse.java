package com.selvovo.connector.salesforce.model.query;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.selvovo.connector.salesforce.model.SalesforceApiResponse;
import com.selvovo.connector.salesforce.model.SalesforceRecordResponse;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Deserialization target for query responses, exposing the returned 'records' directly.
 *
 * @param <T> the type of the records wrapped by this response
 */
class SalesforceQueryResponse<T extends SalesforceApiResponse> extends SalesforceRecordResponse {
    /**
     * Stays null when the payload has no 'records' key; read it through the getter.
     */
    @Nullable
    private List<T> records;

    public List<T> getRecords() {
        // Never returns null: a missing records list becomes an empty immutable list, so callers
        // can iterate without a check.
        return MoreObjects.firstNonNull(records, ImmutableList.of());
    }
}

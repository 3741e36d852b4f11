package com.selvovo.connector.salesforce.repository;

import com.selvovo.connector.salesforce.model.SalesforceApiResponse;

import java.util.List;

/**
 * Callback which receives the records returned by a Salesforce query.
 */
public interface SalesforceQueryRecordVisitor<R extends SalesforceApiResponse> {

    /**
     * Receives one batch of records at a time, which may be called once per page.
     */
    void acceptRecords(List<R> records);

}

/*
 * Query response whose records stay as plain SalesforceApiResponse values.
 */
package com.selvovo.connector.salesforce.model.query;

import com.selvovo.connector.salesforce.model.SalesforceApiResponse;

public class SalesforceSimpleQueryResponse extends SalesforceQueryResponse<SalesforceApiResponse> {
}

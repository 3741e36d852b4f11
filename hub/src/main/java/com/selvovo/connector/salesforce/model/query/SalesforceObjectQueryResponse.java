/*
 * Typed query response whose records deserialize as generic Salesforce objects.
 */
package com.selvovo.connector.salesforce.model.query;

import com.selvovo.connector.salesforce.model.SalesforceObject;

public class SalesforceObjectQueryResponse extends SalesforceQueryResponse<SalesforceObject> {

}

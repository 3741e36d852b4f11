/*
 * Typed query response whose records deserialize as Salesforce file objects.
 */
package com.selvovo.connector.salesforce.model.query;

import com.selvovo.connector.salesforce.model.SalesforceFileObject;

public class SalesforceFileObjectQueryResponse extends SalesforceQueryResponse<SalesforceFileObject> {

}

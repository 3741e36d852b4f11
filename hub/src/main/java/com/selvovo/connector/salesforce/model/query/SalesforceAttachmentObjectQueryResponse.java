/*
 * Typed query response whose records list deserializes as Salesforce attachment objects.
 */
package com.selvovo.connector.salesforce.model.query;

import com.selvovo.connector.salesforce.model.SalesforceAttachmentObject;

public class SalesforceAttachmentObjectQueryResponse extends SalesforceQueryResponse<SalesforceAttachmentObject> {

}

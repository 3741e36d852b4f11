/*
 * File record type that has the email flag of its base and no members of its own.
 */
package com.selvovo.connector.salesforce.model;

public class SalesforceFileObject extends SalesforceAnyAttachmentObject {
}

package com.selvovo.connector.salesforce.options;

/**
 * Value to indicate the type of BLOB used for attachments.
 */
public enum SalesforceAttachmentTypes {
    /**
     * Each constant selects which Salesforce BLOB type attachments are stored as.
     */
    ATTACHMENT,
    FILE;
}

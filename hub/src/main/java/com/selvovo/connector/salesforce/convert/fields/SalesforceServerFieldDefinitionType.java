package com.selvovo.connector.salesforce.convert.fields;

/**
 * Type safe representation of the field types used in salesforce
 */

enum SalesforceServerFieldDefinitionType {
    BOOLEAN,
    COMBOBOX,
    CURRENCY,
    DATE,
    DATETIME,
    DOUBLE,
    EMAIL,
    ID,
    INT,
    MULTIPICKLIST,
    PERCENT,
    PHONE,
    PICKLIST,
    REFERENCE,
    STRING,
    TEXTAREA,
    URL,
    /**
     * Fallback for server types with no constant, so lookups never fail.
     */
    NO_MATCHING_TYPE;
}

package com.selvovo.connector.salesforce.convert.fields;

import com.selvovo.connector.salesforce.model.SalesforceSchemaField;

/**
 * Type safe representation of ExtraTypeInfo found on a salesforce field
 */

enum SalesforceSchemaFieldDefinitionExtraTypeInfo {
    // Types below are for string fields
    // rich text area
    RICHTEXTAREA,
    // plain text area
    PLAINTEXTAREA;

    /**
     * Matches case-insensitively; a null extra type never matches.
     */
    boolean isFoundOn(SalesforceSchemaField field) {
        return name().equalsIgnoreCase(field.getExtraTypeInfo());
    }

}

/*
 * Declares property keys that field definitions attach to JiraAlign fields, and resolves the name
 * a field has in the API.
 */
package com.selvovo.connector.atlassian.jiraalign.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPropertyKey;

/**
 * Custom properties we may need to associate a {@link Field} with.
 */
public class JiraAlignFieldProperties {
    public static final FieldPropertyKey<String> LIST_OPTIONS_ENDPOINT = FieldPropertyKey
            .stringProperty("list-options-name");

    public static final FieldPropertyKey<String> API_FIELD_NAME = FieldPropertyKey
            .stringProperty("api-field-name");

    public static final FieldPropertyKey<Boolean> IS_SYNTHETIC = FieldPropertyKey.booleanProperty("is-synthetic");

    /**
     * Uses API_FIELD_NAME when it is present and the identity otherwise; a field with the property
     * set to "lastUpdatedDate" yields that name whatever its identity is.
     */
    public static String getApiName(Field<?> field) {
        return field.hasProperty(API_FIELD_NAME)
                ? field.getPropertyChecked(API_FIELD_NAME)
                : field.getIdentity();
    }

    private JiraAlignFieldProperties() {
    }
}

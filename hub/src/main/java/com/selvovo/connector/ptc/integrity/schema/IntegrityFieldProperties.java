/*
 * Holds the keys under which extra properties are attached to Integrity fields: three typed field
 * property keys and one plain string key.
 */
package com.selvovo.connector.ptc.integrity.schema;

import com.selvovo.artifacts.schema.FieldPropertyKey;

public class IntegrityFieldProperties {
    public static final FieldPropertyKey<String> PAIRED_FIELD_PROPERTY_KEY = FieldPropertyKey
            .stringProperty("pairedValue");

    public static final FieldPropertyKey<Boolean> PAIRED_FIELD_MULTI_VALUE_PROPERTY_KEY = FieldPropertyKey
            .booleanProperty("pairedFieldSingleValue");

    public static final FieldPropertyKey<String> LOCALIZED_FIELD_NAME_KEY = FieldPropertyKey
            .stringProperty("localizedFieldName");

    /**
     * A plain String rather than a FieldPropertyKey, so it carries no value type.
     */
    public static final String ROLE_PROPERTY_KEY = "role";

    private IntegrityFieldProperties() {
    }
}

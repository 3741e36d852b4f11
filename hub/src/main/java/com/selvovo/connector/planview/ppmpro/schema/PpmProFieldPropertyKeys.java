package com.selvovo.connector.planview.ppmpro.schema;

import com.selvovo.artifacts.schema.FieldPropertyKey;

/**
 * Identifies generated properties for an {@link Field}
 */
public class PpmProFieldPropertyKeys {

    /**
     * Holds constants only, so it is never instantiated.
     */
    private PpmProFieldPropertyKeys() {
    }

    /**
     * The integer type id of a field. See {@link PpmProFieldTypes} for values.
     */
    public static final FieldPropertyKey<String> FIELD_TYPE_ID = FieldPropertyKey.stringProperty("fieldTypeId");

    /**
     * The integer subtype id of a field. See {@link PpmProFieldSubTypes} for values.
     */
    public static final FieldPropertyKey<String> FIELD_SUBTYPE_ID = FieldPropertyKey.stringProperty("fieldSubTypeId");

    /**
     * The SOAP method to invoke for a given field for scenarios such as auto complete, lookup, etc.
     */
    public static final FieldPropertyKey<String> METHOD = FieldPropertyKey.stringProperty("method");

}

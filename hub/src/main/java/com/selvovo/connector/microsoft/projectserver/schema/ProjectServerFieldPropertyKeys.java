package com.selvovo.connector.microsoft.projectserver.schema;

import com.selvovo.artifacts.schema.FieldPropertyKey;

/**
 * Holds property keys attached to fields of this connector.
 */
public class ProjectServerFieldPropertyKeys {
    /** Key for a static property identifying the unique api field identifier */
    public static final FieldPropertyKey<String> API_FIELD_IDENTITY = FieldPropertyKey.stringProperty("ApiFieldId");
}

/*
 * Lists the ten Integrity field type names as string constants, so code that inspects field
 * metadata compares against one shared spelling.
 */
package com.selvovo.connector.ptc.integrity.schema;

public class IntegrityFieldTypeNames {

    // Field Types
    public static final String RELATIONSHIP_FIELD_TYPE = "relationship";
    public static final String PICK_FIELD_TYPE = "pick";
    public static final String STATE_FIELD_TYPE = "state";
    public static final String USER_FIELD_TYPE = "user";
    public static final String DATE_FIELD_TYPE = "date";
    public static final String SHORTTEXT_FIELD_TYPE = "shorttext";
    public static final String LONGTEXT_FIELD_TYPE = "longtext";
    public static final String INTEGER_FIELD_TYPE = "integer";
    public static final String LOGICAL_FIELD_TYPE = "logical";
    public static final String PROJECT_FIELD_TYPE = "project";

    private IntegrityFieldTypeNames() {
    }
}

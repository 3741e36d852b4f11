/*
 * Recognizes columns with special roles by name, ignoring case, for example "ID", "Id" and "id"
 * all match the ID column.
 */
package com.selvovo.internal.connector.tasktop.sql.schema;

public class SqlSchema {

    /**
     * Public because SqlFields puts it, upper-cased, into its missing-column message.
     */
    public static final String COLUMN_NAME_ID = "id";
    /**
     * The revision column is named "version", not "revision".
     */
    private static final String COLUMN_NAME_REVISION = "version";
    private static final String COLUMN_NAME_SUMMARY = "summary";
    private static final String COLUMN_NAME_DESCRIPTION = "description";
    static final String COLUMN_NAME_SEVERITY = "severity";
    static final String COLUMN_NAME_STATUS = "status";

    /**
     * fieldName must not be null, since equalsIgnoreCase is called on it.
     */
    public static boolean isRevisionField(String fieldName) {
        return fieldName.equalsIgnoreCase(COLUMN_NAME_REVISION);
    }

    public static boolean isSummaryField(String fieldName) {
        return fieldName.equalsIgnoreCase(COLUMN_NAME_SUMMARY);
    }

    public static boolean isDescriptionField(String fieldName) {
        return fieldName.equalsIgnoreCase(COLUMN_NAME_DESCRIPTION);
    }

    public static boolean isIdField(String fieldName) {
        return fieldName.equalsIgnoreCase(COLUMN_NAME_ID);
    }

    public static boolean isStatusField(String fieldName) {
        return fieldName.equalsIgnoreCase(COLUMN_NAME_STATUS);
    }

    public static boolean isSeverityField(String fieldName) {
        return fieldName.equalsIgnoreCase(COLUMN_NAME_SEVERITY);
    }

    /**
     * Private so the class can't be instantiated.
     */
    private SqlSchema() {
    }
}

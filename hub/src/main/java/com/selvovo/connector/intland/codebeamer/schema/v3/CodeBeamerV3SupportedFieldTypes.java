/*
 * Holds the type names, as reported in the tracker schema, that the retriever and its predicate
 * compare against.
 */
package com.selvovo.connector.intland.codebeamer.schema.v3;

/**
 * Names of the codeBeamer field types known to the connector.
 */
public class CodeBeamerV3SupportedFieldTypes {
    public static final String BOOLEAN = "BoolField";

    public static final String DATETIME = "DateField";

    public static final String DURATION = "DurationField";

    public final static String STRING = "TextField";

    public final static String LONG = "IntegerField";

    public final static String DOUBLE = "DecimalField";

    public static final String VWL = "OptionChoiceField";

    public static final String RICH_TEXT = "WikiTextField";

    public static final String ARTIFACT_LINK = "TrackerItemChoiceField";

    public static final String USER = "UserChoiceField";

    public static final String MEMBER = "MemberField";

    public static final String WIKILINK_URL = "UrlField";

    /**
     * Not in the predicate's supported set; a field of this type matters only when table mapping
     * is enabled, where its columns are pulled out and tested one by one.
     */
    public static final String TABLE = "TableField";
}

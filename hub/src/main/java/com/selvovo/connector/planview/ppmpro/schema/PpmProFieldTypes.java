/*
 * Names the field-type ids that the remote system reports as strings. They are grouped by the kind
 * of value each becomes: boolean, integer, floating-point, text, single value-with-label, multi
 * value-with-label and date. The two sets let a caller test a whole group with one membership
 * check.
 */
package com.selvovo.connector.planview.ppmpro.schema;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * Field Type definitions.
 */
public class PpmProFieldTypes {

    /**
     * The private constructor blocks instances; only the constants are used.
     */
    private PpmProFieldTypes() {
    }

    public static final String BOOLEAN_TYPE_FIELD_ID = "13";

    public static final String INTEGER_TYPE_FIELD_ID = "20";

    public static final String FLOAT_TYPE_FIELD_ID = "6";
    public static final String MONEY_TYPE_FIELD_ID = "31";
    public static final String PERCENT_TYPE_FIELD_ID = "35";
    public static final String NON_NEGATIVE_FLOAT_TYPE_FIELD_ID = "52";
    public static final String NATIVE_PERCENT_TYPE_FIELD_ID = "41";

    public static final String STRING_TYPE_FIELD_ID = "1";
    public static final String TELEPHONE_TYPE_FIELD_ID = "3";
    public static final String EMAIL_TYPE_FIELD_ID = "7";
    public static final String TEXT_TYPE_FIELD_ID = "12";
    public static final String HTML_TYPE_FIELD_ID = "29";
    public static final String AUTO_COMPLETE_TYPE_FIELD_ID = "37";

    public static final String REGULAR_VWL_TYPE_FIELD_ID = "2";
    public static final String SELECT_LIST_VWL_TYPE_FIELD_ID = "4";
    public static final String JAVA_DEFINED_SELECT_LIST_TYPE_FIELD_ID = "44";
    public static final String JAVA_DEFINED_PICK_LIST_TYPE_FIELD_ID = "61";
    public static final String LL_STATUS_LIST_TYPE_FIELD_ID = "14";

    /**
     * Holds six ids. Lookups compare strings, so "4" matches, but " 4" or "04" does not.
     */
    public static final Set<String> VWL_FIELD_IDS = ImmutableSet.of(AUTO_COMPLETE_TYPE_FIELD_ID,
            REGULAR_VWL_TYPE_FIELD_ID, SELECT_LIST_VWL_TYPE_FIELD_ID, JAVA_DEFINED_PICK_LIST_TYPE_FIELD_ID,
            JAVA_DEFINED_SELECT_LIST_TYPE_FIELD_ID, LL_STATUS_LIST_TYPE_FIELD_ID);

    public static final String MULTI_SELECT_TYPE_FIELD_ID = "48";
    public static final String LOOKUP_MULTI_SELECT_TYPE_FIELD_ID = "49";

    /**
     * Holds both multi-select ids. No id is in both this set and VWL_FIELD_IDS, so the two checks
     * never overlap.
     */
    public static final Set<String> MVWL_FIELD_IDS = ImmutableSet.of(LOOKUP_MULTI_SELECT_TYPE_FIELD_ID,
            MULTI_SELECT_TYPE_FIELD_ID);

    /** Type of read-only date */
    public static final String HISTORY_DATE_TYPE_FIELD_ID = "107";

    public static final String DATE_TYPE_FIELD_ID = "8";
    public static final String DATE_SELECT_PULLDOWN_TYPE_FIELD_ID = "19";
    public static final String DATE_TIME_TYPE_FIELD_ID = "56";

}

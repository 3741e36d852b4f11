package com.selvovo.connector.planview.ppmpro.schema;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * SubType Ids for PPM Pro.
 */
public class PpmProFieldSubTypes {

    private PpmProFieldSubTypes() {
    }

    /**
     * Subtypes ids corresponding to fields that can be considered for conversion to auto-complete field types.
     */
    public static final Set<String> PERSON_FIELD_SUBTYPE_IDS_FOR_AUTO_COMPLETE_TYPE = ImmutableSet.of("2", "3", "8",
            "12", "13", "15", "17", "22", "24", "26", "27", "33", "34", "37", "38", "43", "44");

    /**
     * Subtypes ids corresponding to fields that have PPM Class files that will persist report results but the results
     * must be accessed through the Java Defined SelectList method
     */
    public static final Set<String> PERSON_FIELD_SUBTYPE_IDS_FOR_JAVA_DEFINED_SELECT_LIST_TYPE = ImmutableSet
            .of("26");

    /**
     * Subtypes ids corresponding to fields that have to be converted to select list fields in order to access the
     * values.
     */
    public static final Set<String> PERSON_FIELD_SUBTYPE_IDS_FOR_SELECT_LIST_TYPE = ImmutableSet.of("10", "51");

}

/*
 * Shared constants: UTC date and date-time formats, plus two string constants.
 */
package com.selvovo.connector.clarizen;

import com.selvovo.artifacts.types.Dates;

import java.util.TimeZone;

/**
 * Constants used in the Clarizen connector
 */
public class ClarizenConstants {
    public static final Dates DATE = Dates.newDatesBuilder().withTimeZone(TimeZone.getTimeZone("UTC"))
            .withFormatPattern("yyyy-MM-dd").create();
    /**
     * The pattern has a literal T and whole seconds but no fraction or zone suffix, so the zone
     * comes only from the UTC setting.
     */
    public static final Dates DATETIME = Dates.newDatesBuilder().withTimeZone(TimeZone.getTimeZone("UTC"))
            .withFormatPattern("yyyy-MM-dd'T'HH:mm:ss").create();

    public static final String PARENT = "Parent";
    public static final String API_VALUE_SEPARATOR = ";";
}

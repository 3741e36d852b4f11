/*
 * Parses and formats RequisitePro date and time strings with fixed patterns; parsing accepts a
 * date, a time, or both, while formatting emits the date part or the time part alone.
 */
package com.selvovo.connector.ibm.requisitepro;

import com.selvovo.artifacts.types.Dates;

import java.util.Date;

import org.eclipse.jdt.annotation.Nullable;

public class RequisiteProDateUtils {

    private static final String DATE_FORMAT = "M/d/yyyy";
    private static final String TIME_FORMAT = "h:mm:ss a";
    /**
     * One shared parser tries three patterns: date only, time only (12-hour with an AM/PM marker),
     * and date followed by time.
     */
    private static final Dates DATES = Dates.newDatesBuilder().withPatterns(new String[] { DATE_FORMAT, TIME_FORMAT, "M/d/yyyy h:mm:ss a" }).create();

    public static Date parse(String value) {
        return DATES.parse(value);
    }

    public static String formatDate(@Nullable Date value) {
        return format(value, DATE_FORMAT);
    }

    public static String formatTime(@Nullable Date value) {
        return format(value, TIME_FORMAT);
    }

    private static String format(@Nullable Date value, String formatPattern) {
        // A null date yields an empty string rather than an exception; a new formatter is built on
        // each call.
        return value == null ? "" : Dates.newDatesBuilder().withFormatPattern(formatPattern).create().format(value);
    }

    private RequisiteProDateUtils() {
    }
}

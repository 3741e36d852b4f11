package com.selvovo.connector.mozilla.bugzilla;

import com.selvovo.artifacts.types.Dates;

/**
 * Earliest and latest dates the connector accepts, in epoch milliseconds.
 */
public class BugzillaDateConstraints {
    /**
     * One shared parser builds both limits below.
     */
    private static final Dates DATE_BUILDER = Dates.newDatesBuilder().create();
    /**
     * Lower bound, parsed once when the class loads.
     */
    public static final long MIN_DATE = DATE_BUILDER.parse("1000-01-01").getTime();
    /**
     * Upper bound; any date after this day is out of range.
     */
    public static final long MAX_DATE = DATE_BUILDER.parse("2899-12-31").getTime();
}

/*
 * Offers four fixed "since" choices, from the last hour to the last seven days, as field options
 * shown in their declared order. It also turns a chosen option back into a past date. Each option
 * carries its span in hours as a string property, and getPastDateRelativeToNow reads that
 * property.
 */
package com.selvovo.connector.bmc.remedy.search;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class RemedySearchSinceOptionsOperation extends ListFieldOptionsOperation {

    /**
     * Property key whose value is the span in hours, written as a decimal string.
     */
    private static final String HOURS_SINCE = "hours-since";

    public static final ValueWithLabel LAST_HOUR = ValueWithLabel.create("last-hour", "Last hour",
            ImmutableMap.<String, String> of(HOURS_SINCE, Long.toString(1)));

    public static final ValueWithLabel LAST_24_HOURS = ValueWithLabel.create("last-24-hours", "Last 24 hours",
            ImmutableMap.<String, String> of(HOURS_SINCE, Long.toString(24)));

    public static final ValueWithLabel LAST_3_DAYS = ValueWithLabel.create("last-3-days", "Last 3 days",
            ImmutableMap.<String, String> of(HOURS_SINCE, Long.toString(72)));

    public static final ValueWithLabel LAST_7_DAYS = ValueWithLabel.create("last-7-days", "Last 7 days",
            ImmutableMap.<String, String> of(HOURS_SINCE, Long.toString(168)));

    @Nullable
    @Override
    protected List<ValueWithLabel> listOptions(Field<?> field) {
        return ImmutableList.of(LAST_HOUR, LAST_24_HOURS, LAST_3_DAYS, LAST_7_DAYS);
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // No sorting is applied, so the options stay in the order listOptions gives.
        return OptionsOrdering.none();
    }

    public static Date getPastDateRelativeToNow(ValueWithLabel since) {
        long now = System.currentTimeMillis();
        // The option must carry this property as a whole number. Example: LAST_24_HOURS gives 24 *
        // 60 * 60 * 1000 = 86,400,000 ms before the current time.
        long millisOffset = Long.parseLong(since.getProperty(HOURS_SINCE)) * 60 * 60 * 1000; //hours to milliseconds
        return new Date(now - millisOffset);
    }
}

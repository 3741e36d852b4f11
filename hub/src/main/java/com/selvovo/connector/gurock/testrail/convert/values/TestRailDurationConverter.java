/*
 * Converts TestRail duration strings such as "1w 2d 3h" to a Duration and back. Inbound, each
 * space-separated token is matched to a unit letter, and the amounts are summed into seconds using
 * working-time days and weeks. Outbound, the total is always written as whole seconds with an "s"
 * suffix.
 */
package com.selvovo.connector.gurock.testrail.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.Duration;

import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.annotation.Nullable;

public class TestRailDurationConverter implements ToEntityValueConverter<String, Duration>,
        ToModelValueConverter<Duration, String> {

    /**
     * A week counts as 5 working days and a day as 8 hours. So "1d" is 28800 s and "1w" is 144000
     * s.
     */
    public static final int TEST_RAIL_DAYS_PER_WEEK = 5;

    public static final int TEST_RAIL_HOURS_PER_DAY = 8;

    private static final String SECONDS = "s";

    private static final String MINUTES = "m";

    private static final String HOURS = "h";

    private static final String DAYS = "d";

    private static final String WEEKS = "w";

    @Override
    @Nullable
    public String toModelValue(Entity entity, Field<Duration> field, Duration value) {
        // Output is always in seconds. For example, 1 hour becomes "3600s", so text read as "1h"
        // does not come back as "1h".
        return value.getAsSeconds() + SECONDS;
    }

    @Override
    @Nullable
    public Duration toEntityValue(Entity entity, Field<Duration> field, String value) {
        return Duration.create(parseToSeconds(value), TimeUnit.SECONDS);
    }

    private long parseToSeconds(String value) {
        long seconds = extractDurationForTimeUnit(value, SECONDS);
        long minutes = extractDurationForTimeUnit(value, MINUTES);
        long hours = extractDurationForTimeUnit(value, HOURS);
        long days = extractDurationForTimeUnit(value, DAYS);
        long weeks = extractDurationForTimeUnit(value, WEEKS);

        // For example, "1d 2h 30m" gives 0 + 30*60 + 2*3600 + 1*28800 = 37800 seconds.
        return seconds + minutes * 60 + hours * 60 * 60 + days * TEST_RAIL_HOURS_PER_DAY * 60
                * 60 + weeks * TEST_RAIL_DAYS_PER_WEEK * TEST_RAIL_HOURS_PER_DAY * 60 * 60;
    }

    /**
     * Splits on single spaces and takes the first token containing the unit letter, dropping its
     * last character before parsing. When no token matches, the result is 0. So "" yields 0 for
     * every unit and a zero-length Duration overall.
     */
    private long extractDurationForTimeUnit(String value, String timeUnit) {
        String[] units = value.split(" ");// NON-NLS
        for (String unit : units) {
            if (unit.contains(timeUnit)) {
                String result = unit.substring(0, unit.length() - 1);
                return Long.parseLong(result);
            }
        }
        return 0L;
    }

}

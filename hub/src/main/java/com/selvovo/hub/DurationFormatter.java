package com.selvovo.hub;

import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.function.Function;

public class DurationFormatter {
    /**
     * Render the duration using the following format:
     * 
     * 1d 2h 3m 4s
     * 
     * In this example: 1 day 2 hours 3 minutes 4 seconds
     * <p/>
     * The following rules apply:
     * <ul>
     * <li>All units with 0 are omitted</li>
     * <li>If the duration has no whole seconds it is shown as 0s</li>
     * </ul>
     */
    public static String format(Duration duration) {

        // Durations under one whole second, fractions included, are shown as 0s; nanoseconds are
        // never rendered.
        if (duration.getSeconds() == 0) {
            return "0s";
        }

        // Units go from largest to smallest, each taking its part off the remainder. Example:
        // 93784s gives 1d (86400s), then 2h (7200s), then 3m (180s), then 4s, so "1d 2h 3m 4s".
        StringBuilder dateString = new StringBuilder();
        duration = extractAndAppendIfPositive(dateString, duration, Duration::toDays, 'd', ChronoUnit.DAYS);
        duration = extractAndAppendIfPositive(dateString, duration, Duration::toHours, 'h', ChronoUnit.HOURS);
        duration = extractAndAppendIfPositive(dateString, duration, Duration::toMinutes, 'm', ChronoUnit.MINUTES);
        duration = extractAndAppendIfPositive(dateString, duration, Duration::getSeconds, 's', ChronoUnit.SECONDS);

        return dateString.toString();
    }

    /**
     * Returns the duration minus the whole units just extracted, so the next, smaller unit sees
     * only the remainder.
     */
    private static Duration extractAndAppendIfPositive(StringBuilder stringBuilder, Duration duration,
            Function<Duration, Long> extractionFunction, char unitChar, ChronoUnit unit) {
        long value = extractionFunction.apply(duration);
        appendIfPositive(stringBuilder, value, unitChar);
        return duration.minus(value, unit);
    }

    private static void appendIfPositive(StringBuilder stringBuilder, long value, char unit) {
        // Zero or negative counts are skipped, which is how zero units drop out of the output.
        if (value > 0) {
            // A space goes only between parts, never before the first one.
            if (stringBuilder.length() > 0) {
                stringBuilder.append(' ');
            }
            stringBuilder.append(value).append(unit);
        }
    }

    private DurationFormatter() {
    }
}

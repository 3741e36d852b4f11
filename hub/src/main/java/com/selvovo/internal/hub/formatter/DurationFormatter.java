/*
 * Formats a duration in milliseconds as space-separated unit parts from days down to milliseconds,
 * with a leading minus for negative values and "0" for zero. Each unit step takes the whole units
 * it can and passes the remainder to the next unit.
 */
package com.selvovo.internal.hub.formatter;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.hub.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DurationFormatter extends ValueFormatter<Duration> {

    @Inject
    DurationFormatter() {
        super(Duration.class);
    }

    @Override
    public String format(Duration value) {
        Preconditions.checkNotNull(value);
        long durationInMillis = value.getAsMilliseconds();

        // Handled separately because every unit part would be skipped, which would leave an empty
        // description.
        if (durationInMillis == 0) {
            return "0";
        }

        return prefix(durationInMillis) + describeDuration(durationInMillis);
    }

    private String prefix(long durationInMillis) {
        return durationInMillis < 0 ? "-" : "";
    }

    private String describeDuration(long durationInMillis) {
        List<String> description = new ArrayList<>();
        long leftoverMillis = durationInMillis;

        // ensure representation is all positive.
        leftoverMillis = Math.abs(leftoverMillis);
        // ok; describe duration
        leftoverMillis = coverTimeUnit(TimeUnit.DAYS, "d", description, leftoverMillis);
        leftoverMillis = coverTimeUnit(TimeUnit.HOURS, "h", description, leftoverMillis);
        leftoverMillis = coverTimeUnit(TimeUnit.MINUTES, "m", description, leftoverMillis);
        leftoverMillis = coverTimeUnit(TimeUnit.SECONDS, "s", description, leftoverMillis);
        // For 90061001 ms the parts are 1d 1h 1m 1s 1ms; any unit with zero coverage is left out.
        coverTimeUnit(TimeUnit.MILLISECONDS, "ms", description, leftoverMillis);

        return String.join(" ", description);
    }

    /**
     * Returns the milliseconds left after removing whole units; TimeUnit.convert truncates, so
     * 150000 ms gives 2m and returns 30000.
     */
    private long coverTimeUnit(TimeUnit unit, String unitDescriptor, List<String> description, long millis) {
        long coverage = unit.convert(millis, TimeUnit.MILLISECONDS);
        if (coverage > 0) {
            description.add(coverage + unitDescriptor);
            return millis - TimeUnit.MILLISECONDS.convert(coverage, unit);
        } else {
            return millis;
        }
    }

}

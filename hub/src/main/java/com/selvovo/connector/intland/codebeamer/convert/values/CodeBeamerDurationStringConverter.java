/*
 * Converts in both directions between codeBeamer duration strings, which hold a whole number of
 * milliseconds, and the artifacts Duration type.
 */
package com.selvovo.connector.intland.codebeamer.convert.values;

import com.google.common.base.Strings;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.Duration;

import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerDurationStringConverter implements ToModelValueConverter<com.selvovo.artifacts.types.Duration, String>,
        ToEntityValueConverter<String, com.selvovo.artifacts.types.Duration> {

    @Override
    @Nullable
    public Duration toEntityValue(Entity source, Field<Duration> fieldDesc,
            String durationString) {
        if (Strings.isNullOrEmpty(durationString)) {
            return null;
        }
        // The text must be a plain decimal long; "90000" becomes a 90-second Duration, while "1.5"
        // or "90s" makes Long.parseLong throw NumberFormatException.
        Long durationLong = Long.parseLong(durationString);

        return Duration.create(durationLong, TimeUnit.MILLISECONDS);
    }

    @Override
    @Nullable
    public String toModelValue(Entity target, Field<Duration> fieldDesc, Duration value) {
        // Writes the millisecond count back as decimal text, so a 90-second Duration becomes
        // "90000", the same form toEntityValue parses.
        return String.valueOf(value.getAsMilliseconds());
    }

}

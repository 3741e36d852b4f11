/*
 * Converts dates to and from Clarizen strings, treating fields whose precision constraint is days
 * as date-only and all others as date-time. Outbound, the shared DATE or DATETIME format is chosen
 * accordingly. Inbound, null or empty strings give null, date-time values use the shared parser,
 * and date-only values are parsed as ISO local date-time and cut to midnight UTC.
 */
package com.selvovo.connector.clarizen.convert.values;

import com.google.common.base.Strings;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.constraint.DateTimeFieldConstraints;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.connector.clarizen.ClarizenConstants;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.annotation.Nullable;

class ClarizenDateConverter implements ToModelValueConverter<Date, String>, ToEntityValueConverter<String, Date> {

    @Override
    public @Nullable String toModelValue(Entity entity,
            Field<java.util.Date> field, java.util.Date value) {
        if (isDateField(field)) {
            return ClarizenConstants.DATE.format(value);
        } else {
            return ClarizenConstants.DATETIME.format(value);
        }
    }

    @Override
    public @Nullable Date toEntityValue(Entity entity,
            Field<java.util.Date> field, String value) {
        if (Strings.isNullOrEmpty(value)) {
            return null;
        }

        if (isDateField(field)) {
            return parseDatePortion(value);
        } else {
            return ClarizenConstants.DATETIME.parse(value);
        }
    }

    private boolean isDateField(Field<java.util.Date> field) {
        // A field without a precision constraint, or with any unit other than days, is treated as
        // date-time.
        return field.getConstraints().hasConstraint(DateTimeFieldConstraints.PRECISION)
                && TimeUnit.DAYS.equals(field.getConstraints()
                        .getConfiguration(DateTimeFieldConstraints.PRECISION).getPrecision());
    }

    private Date parseDatePortion(String value) {
        // Even date-only values must carry a time part; a value ending in T14:30:00 keeps its day
        // and becomes midnight UTC, so the time and any local zone are dropped.
        LocalDateTime dateTime = LocalDateTime.parse(value, DateTimeFormatter.ISO_LOCAL_DATE_TIME);
        LocalDateTime truncatedDate = dateTime.truncatedTo(ChronoUnit.DAYS);
        return Date.from(truncatedDate.toInstant(ZoneOffset.UTC));
    }
}

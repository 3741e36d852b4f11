/*
 * Converts between dates and the connector's date strings. Dates go out as UTC text with
 * milliseconds and a numeric offset. Strings come in as ISO offset date-times; blank input maps to
 * null, and fields whose precision constraint is days are cut to the start of the day.
 */
package com.selvovo.connector.qasymphony.qtestmanager.convert.values;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldConstraints;
import com.selvovo.artifacts.schema.constraint.DateTimeFieldConstraints;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.annotation.Nullable;

class QaSymphonyDateConverter implements ToEntityValueConverter<String, Date>, ToModelValueConverter<Date, String> {

    private static final ZoneId ZONE_ID_UTC = ZoneId.of("UTC");

    /**
     * The Z letter prints the offset as digits without a colon, so UTC output always ends in
     * +0000.
     */
    private static final DateTimeFormatter FORMATTER_TO_STRING = DateTimeFormatter
            .ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    private static final DateTimeFormatter FORMATTER_TO_DATE = DateTimeFormatter.ISO_OFFSET_DATE_TIME;

    @Override
    @Nullable
    public String toModelValue(Entity entity, Field<Date> field, Date value) {
        ZonedDateTime zdt = ZonedDateTime.ofInstant(value.toInstant(), ZONE_ID_UTC);
        return FORMATTER_TO_STRING.format(zdt);
    }

    @Override
    @Nullable
    public Date toEntityValue(Entity entity, Field<Date> field, String value) {
        Date returnValue;
        // Whitespace-only input counts as empty and gives null rather than a parse error.
        if (value.trim().isEmpty()) {
            returnValue = null;
        } else if (isDatePrecisionField(field)) {
            returnValue = parseToDatePrecision(value);
        } else {
            returnValue = Date.from(ZonedDateTime.parse(value, FORMATTER_TO_DATE).toInstant());
        }

        return returnValue;
    }

    private boolean isDatePrecisionField(Field<Date> field) {
        FieldConstraints constraints = field.getConstraints();
        // Both checks are needed: a field without a precision constraint is treated as a full
        // date-time.
        return constraints.hasConstraint(DateTimeFieldConstraints.PRECISION)
                && constraints.getConfiguration(DateTimeFieldConstraints.PRECISION).getPrecision()
                        .equals(TimeUnit.DAYS);
    }

    @VisibleForTesting
    Date parseToDatePrecision(String dateValue) {
        // The value may carry a time part even for a date precision field,
        // so truncate it to the day
        ZonedDateTime zdt = ZonedDateTime.parse(dateValue, FORMATTER_TO_DATE);
        // Truncation happens in the parsed offset, not in UTC. A value at 23:30 with offset +02:00
        // becomes midnight at +02:00, which is 22:00 UTC on the day before.
        ZonedDateTime truncatedDate = zdt.truncatedTo(ChronoUnit.DAYS);
        return Date.from(truncatedDate.toInstant());
    }

}

/*
 * Converts an Integrity field value into a java.util.Date for an entity field. It prefers a typed
 * date and falls back to parsing the string form. When the target field has a precision constraint
 * of days, the result is cut to midnight UTC of the day, both for typed dates and for parsed
 * strings; otherwise the full instant is kept. Strings are parsed with DEFAULT_DATETIME_PATTERN,
 * which ends with zone text.
 */
package com.selvovo.connector.ptc.integrity.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.constraint.DateTimeFieldConstraints;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.connector.ptc.integrity.model.IntegrityTypeValue;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.annotation.Nullable;

public class IntegrityTypeValueDateConverter implements ToEntityValueConverter<IntegrityTypeValue, Date> {

    /**
     * A millisecond timestamp followed by zone text (pattern letter z). Both date and date-time
     * strings must match the whole pattern, because the day-precision path parses with it too.
     */
    public static final String DEFAULT_DATETIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSz";
    private static final ZoneId ZONE_ID_UTC = ZoneId.of("UTC");

    @Override
    public @Nullable Date toEntityValue(Entity entity, Field<Date> field, IntegrityTypeValue value) {
        Date dateTimeValue = value.getDateValue();
        // A typed date wins even if a string is also present. Null comes back only when both are
        // null.
        return dateTimeValue != null ? convertDateTimeValueToDate(field, dateTimeValue)
                : convertStringValueToDate(value.getStringValue(), field);
    }

    private Date convertDateTimeValueToDate(Field<Date> field, Date dateTimeValue) {
        if (isDateField(field)) {
            // The day is read in UTC. For example, 23:30 at UTC-2 is 01:30 UTC on the next day, so
            // it becomes that next day, then midnight UTC of it.
            LocalDate localDate = dateTimeValue.toInstant().atZone(ZONE_ID_UTC).toLocalDate();
            return getDateFromZonedDateTime(localDate);
        }

        return dateTimeValue;
    }

    private @Nullable Date convertStringValueToDate(@Nullable String stringDate, Field<Date> field) {
        if (stringDate == null) {
            return null;
        }

        if (isDateField(field)) {
            return convertToDate(dateTimeFormatter(), stringDate);
        }

        return convertToDateTime(dateTimeFormatter(), stringDate);
    }

    /**
     * Only a PRECISION constraint whose precision is exactly TimeUnit.DAYS counts. A field without
     * the constraint, or with any other unit, is treated as date-time.
     */
    private boolean isDateField(Field<Date> field) {
        return field.getConstraints().hasConstraint(DateTimeFieldConstraints.PRECISION)
                && field.getConstraints().getConfiguration(DateTimeFieldConstraints.PRECISION)
                        .getPrecision() == TimeUnit.DAYS;
    }

    /**
     * A new formatter is built on each call. Locale.US fixes how locale-dependent text such as
     * zone names is parsed.
     */
    private DateTimeFormatter dateTimeFormatter() {
        return new DateTimeFormatterBuilder().appendPattern(DEFAULT_DATETIME_PATTERN).toFormatter(Locale.US);
    }

    private Date convertToDate(DateTimeFormatter dateTimeFormatter, String stringDate) {
        // The whole date-time string must still match the pattern; the time and zone are then
        // dropped. So the day is the one written in the string, not the UTC day. Text that does
        // not match throws DateTimeParseException, which is not caught here.
        LocalDate localDate = LocalDate.parse(stringDate, dateTimeFormatter);
        return getDateFromZonedDateTime(localDate);
    }

    private Date getDateFromZonedDateTime(LocalDate localDate) {
        // Uses midnight in UTC, not in the machine's default zone, so the same day maps to the
        // same instant everywhere.
        ZonedDateTime zonedDateTime = localDate.atStartOfDay(ZONE_ID_UTC);
        return Date.from(zonedDateTime.toInstant());
    }

    private Date convertToDateTime(DateTimeFormatter dateTimeFormatter, String stringDate) {
        ZonedDateTime zonedDateTime = ZonedDateTime.parse(stringDate, dateTimeFormatter);
        return Date.from(zonedDateTime.toInstant());
    }
}

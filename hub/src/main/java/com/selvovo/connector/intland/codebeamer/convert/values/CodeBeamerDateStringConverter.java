/*
 * Converts between codeBeamer's ISO-8601 date-time strings and java.util.Date: strings are parsed
 * into dates on the entity side, and dates are formatted back to offset strings on the model side,
 * with the JVM's default zone set on both formatters.
 */
package com.selvovo.connector.intland.codebeamer.convert.values;

import com.google.common.base.Strings;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerDateStringConverter implements ToModelValueConverter<Date, String>,
        ToEntityValueConverter<String, Date> {

    @Override
    @Nullable
    public Date toEntityValue(Entity source, Field<Date> fieldDesc, String dateString) {
        // Null or empty input yields a null Date without reaching the parser; any other
        // unparseable text makes OffsetDateTime.parse throw DateTimeParseException.
        if (Strings.isNullOrEmpty(dateString)) {
            return null;
        }
        DateTimeFormatter dateTimeFormatterToDate = DateTimeFormatter.ISO_DATE_TIME
                .withZone(ZoneId.systemDefault());

        OffsetDateTime odt = OffsetDateTime.parse(dateString, dateTimeFormatterToDate);
        // The instant is taken from the parsed offset date-time, so the resulting Date is an
        // absolute point in time.
        Instant instant = odt.toInstant();
        return Date.from(instant);
    }

    @Override
    @Nullable
    public String toModelValue(Entity target, Field<Date> fieldDesc, Date value) {
        // The string carries the local offset, e.g. an instant at 12:00Z on a JVM at UTC+2 is
        // written as 14:00:00+02:00 on the same date.
        DateTimeFormatter dateTimeFormatterToString = DateTimeFormatter.ISO_OFFSET_DATE_TIME
                .withZone(ZoneId.systemDefault());
        return dateTimeFormatterToString.format(value.toInstant());
    }

}

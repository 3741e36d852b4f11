/*
 * Builds date schema fields for Jama fields of type "date", ignoring case. The "lockedDate" field
 * becomes read-only with no lower bound. Every other date field gets a minimum value equal to the
 * Gregorian calendar cutover instant, computed afresh for each field.
 */
package com.selvovo.connector.jama.convert.fields;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.spi.schema.DateFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.jama.model.JamaField;
import com.selvovo.connector.jama.schema.JamaFieldCreationContext;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Jama Field Converter for date fields.
 * 
 * 
 */
public class JamaDateFieldConverter extends JamaFieldsToFieldConverter {
    private static final String TIMEZONE_UTC = "UTC";

    private static final String DATA_TYPE_DATE = "date";

    private static final String LOCKED_DATE = "lockedDate";

    @Override
    protected boolean canConvert(JamaField field) {
        return DATA_TYPE_DATE.equalsIgnoreCase(field.getType());
    }

    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(JamaField field, JamaFieldCreationContext context) {
        // The name match is exact and case-sensitive. This field is read-only even if Jama does
        // not flag it, and it skips the minimum-date bound.
        if (LOCKED_DATE.equals(field.getName())) {
            return Fields.newDateField().readOnly();
        }

        DateFieldBuilder fieldBuilder = Fields.newDateField();
        Date minDate = findMinimumDate();
        fieldBuilder.minValue(minDate);
        return fieldBuilder;
    }

    private Date findMinimumDate() {
        ZonedDateTime minZonedDateTime = findMinimumZonedDateTime();
        return Date.from(minZonedDateTime.toInstant());
    }

    @VisibleForTesting
    ZonedDateTime findMinimumZonedDateTime() {
        // The earliest accepted date is the Gregorian calendar change, in UTC.
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone(TIMEZONE_UTC));
        // getGregorianChange returns the default cutover of a freshly built calendar, because
        // setGregorianChange is never called here. The UTC zone only fixes how that instant is
        // presented.
        Date gregorianChange = calendar.getGregorianChange();
        return ZonedDateTime.ofInstant(gregorianChange.toInstant(), ZoneId.of(TIMEZONE_UTC));
    }

}

/*
 * Converts dates in both directions between entity Date values and REST strings in day-only
 * yyyy-MM-dd form. Both directions use GMT, so the result does not depend on the JVM's default
 * zone, and formatting drops the time of day.
 */
package com.selvovo.connector.jama.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.Dates;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.eclipse.jdt.annotation.Nullable;

public class JamaBidirectionalConverters {

    public static class DateConverter implements ToModelValueConverter<Date, String>,
            ToEntityValueConverter<String, Date> {
        private static final String REST_FORMAT = "yyyy-MM-dd";
        private static final TimeZone GMT_ZONE = TimeZone.getTimeZone("GMT");

        @Override
        public @Nullable String toModelValue(Entity from, Field<Date> property, Date subjectValue) {
            return getDateFormat().format(subjectValue);
        }

        /**
         * A new SimpleDateFormat is created on each call because instances of that class are not
         * thread-safe; the fixed US locale keeps the output independent of the default locale.
         */
        private DateFormat getDateFormat() {
            DateFormat format = new SimpleDateFormat(REST_FORMAT, Locale.US);
            format.setTimeZone(GMT_ZONE);
            return format;
        }

        @Override
        public @Nullable Date toEntityValue(Entity from, Field<Date> property, String subjectValue) {
            return Dates.newDatesBuilder().withPatterns(REST_FORMAT).withTimeZone(GMT_ZONE).create().parse(subjectValue);
        }

    }
}

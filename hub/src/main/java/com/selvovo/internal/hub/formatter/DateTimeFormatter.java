/*
 * Formats a date as an ISO 8601 timestamp with millisecond precision and a numeric zone offset,
 * building a new formatter from the Dates builder on each call.
 */
package com.selvovo.internal.hub.formatter;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.Dates;
import com.selvovo.hub.formatter.ValueFormatter;

import java.util.Date;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DateTimeFormatter extends ValueFormatter<Date> {

    @Inject
    DateTimeFormatter() {
        super(Date.class);
    }

    @Override
    public String format(Date value) {
        Preconditions.checkNotNull(value);

        // ISO 8601 with timezone
        return Dates.newDatesBuilder().withFormatPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create().format(value);
    }

}

/*
 * Converts Date values from entity fields into model strings using one fixed pattern: ISO-style
 * date and time with milliseconds and a zone offset.
 */
package com.selvovo.connector.xebialabs.xlrelease.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.Dates;

import java.util.Date;

import org.eclipse.jdt.annotation.Nullable;

public class XlReleaseDateConverter implements ToModelValueConverter<Date, String> {

    private static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

    @Override
    public @Nullable String toModelValue(Entity entity, Field<Date> sourceField, Date value) {
        // A new formatter is built on every call.
        return Dates.newDatesBuilder().withFormatPattern(PATTERN).create().format(value);
    }

}

/*
 * Parses the Integrity text form of a timestamp into a Date.
 */
package com.selvovo.connector.ptc.integrity.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.Date;
import java.util.Locale;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converter to convert from the Integrity String representation of a date to a {@link Date}.
 */
public class IntegrityStringDateConverter implements ToEntityValueConverter<String, Date> {

	@Nullable
	@Override
	public Date toEntityValue(Entity entity, Field<Date> field, String value) {
		// The pattern expects date, literal T, time with milliseconds, then a zone name; Locale.US
		// fixes zone name parsing, and non-matching text throws DateTimeParseException.
		DateTimeFormatter dateTimeFormatter = new DateTimeFormatterBuilder().appendPattern("yyyy-MM-dd'T'HH:mm:ss.SSSz").toFormatter(Locale.US);
		ZonedDateTime zonedDateTime = ZonedDateTime.parse(value, dateTimeFormatter);
		return Date.from(zonedDateTime.toInstant());
	}
}

/*
 * Converts timestamps between entity dates and v3 ISO-style strings in UTC with millisecond
 * precision. Reading picks the parser by whether the repository supports the v3 API, and otherwise
 * defers to the older date string converter. Writing always formats in the v3 style.
 */
package com.selvovo.connector.intland.codebeamer.convert.values.v3;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.connector.intland.codebeamer.CodeBeamerApiSupport;
import com.selvovo.connector.intland.codebeamer.convert.values.CodeBeamerDateStringConverter;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3FieldValue;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3DateTimeValueConverter implements ToModelValueConverter<Date, CodeBeamerV3FieldValue>,
		ToEntityValueConverter<String, Date> {

	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	@Override
	@Nullable
	public Date toEntityValue(Entity entity, Field<Date> field, String value) {
		if (CodeBeamerApiSupport.isV3Supported(repositoryStateProvider)) {
			// v3 API supported
			return toDateEntityValue(value);
		}
		// old converter behavior
		return new CodeBeamerDateStringConverter().toEntityValue(entity, field, value);
	}

	private Date toDateEntityValue(String value) {
		// Exactly three fraction digits are required and the offset is optional. Text without an
		// offset is read as UTC, and text that does not match throws DateTimeParseException.
		final DateTimeFormatter isoFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS[X]").withZone(
				ZoneId.of("UTC"));
		ZonedDateTime resulTime = ZonedDateTime.parse(value, isoFormatter);
		Instant instant = resulTime.toInstant();
		return Date.from(instant);
	}

	@Override
	@Nullable
	public CodeBeamerV3FieldValue toModelValue(Entity entity, Field<Date> field, Date value) {
		// No offset is written, so the output is UTC wall-clock time, which the parser's UTC
		// default reads back to the same instant.
		final DateTimeFormatter isoFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS").withZone(
				ZoneId.of("UTC"));
		String dateString = isoFormatter.format(value.toInstant());
		return CodeBeamerV3FieldValueFactory.getFieldValue(field, dateString);
	}

}

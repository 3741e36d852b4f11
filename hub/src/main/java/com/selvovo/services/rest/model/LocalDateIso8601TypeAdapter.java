/*
 * Converts LocalDate to and from JSON strings in ISO form. Reading accepts either a plain
 * yyyy-MM-dd date or a full ISO date-time, and keeps only the leading date part of the latter.
 * Writing always emits the plain date form.
 */
package com.selvovo.services.rest.model;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;

import java.io.IOException;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.annotation.NonNull;

public class LocalDateIso8601TypeAdapter extends AbstractTypeAdapter<LocalDate> {

	// Matches ISO date-times so that only their date portion is read as a date
	private final Pattern isoDateTimePattern = Pattern.compile("(\\d{4}-\\d{2}-\\d{2})T\\d{2}:\\d{2}:\\d{2}.*");

	@Override
	@NonNull
	protected LocalDate readValue(@NonNull JsonReader reader) throws IOException {
		String str = truncateIsoTimePortion(reader.nextString());
		// Text that is neither a date nor a date-time reaches LocalDate.parse unchanged, and that
		// method throws DateTimeParseException.
		return LocalDate.parse(str);
	}

	String truncateIsoTimePortion(String input) {

		Matcher matcher = this.isoDateTimePattern.matcher(input);
		if (matcher.matches()) {
			return matcher.group(1); // just use the first group
		}

		return input;
	}

	@Override
	protected void writeValue(@NonNull JsonWriter writer, @NonNull LocalDate value) throws IOException {
		// For four-digit years, LocalDate.toString gives yyyy-MM-dd, which readValue reads back
		// unchanged.
		writer.value(value.toString());
	}

}

package com.selvovo.artifacts.serialization.types;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;

import java.io.IOException;
import java.time.Instant;
import java.util.Date;

/**
 * Writes a date as an ISO-8601 instant in UTC, with milliseconds when present.
 */
public class DateTypeAdapter extends AbstractTypeAdapter<Date> {

	@Override
	protected void writeValue(JsonWriter writer, Date value) throws IOException {
		// For 1500 ms this writes 1970-01-01T00:00:01.500Z; Instant.parse reads back the same
		// millisecond, with or without a fraction.
		writer.value(Instant.ofEpochMilli(value.getTime()).toString());
	}

	@Override
	protected Date readValue(JsonReader reader) throws IOException {
		return new Date(Instant.parse(reader.nextString()).toEpochMilli());
	}
}

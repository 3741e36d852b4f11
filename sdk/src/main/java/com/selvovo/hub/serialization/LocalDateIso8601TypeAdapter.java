package com.selvovo.hub.serialization;

import java.io.IOException;
import java.time.LocalDate;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

/**
 * Writes an {@link LocalDate} as an ISO-8601 string.
 */
public class LocalDateIso8601TypeAdapter extends TypeAdapter<LocalDate> {

	@Override
	public void write(JsonWriter out, LocalDate value) throws IOException {
		// LocalDate.toString writes yyyy-MM-dd for four-digit years, which LocalDate.parse reads
		// back. Null becomes JSON null.
		out.value(value == null ? null : value.toString());
	}

	@Override
	public LocalDate read(JsonReader in) throws IOException {
		// Consuming the null token keeps the reader aligned for the next value.
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		return LocalDate.parse(in.nextString());
	}
}

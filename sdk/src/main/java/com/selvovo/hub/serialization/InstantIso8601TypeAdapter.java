package com.selvovo.hub.serialization;

import java.io.IOException;
import java.time.Instant;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

/**
 * Writes an {@link Instant} as an ISO-8601 string.
 */
public class InstantIso8601TypeAdapter extends TypeAdapter<Instant> {

	@Override
	public void write(JsonWriter out, Instant value) throws IOException {
		// Instant.toString writes UTC ISO-8601 with a Z suffix, which Instant.parse reads back.
		// Null becomes JSON null.
		out.value(value == null ? null : value.toString());
	}

	@Override
	public Instant read(JsonReader in) throws IOException {
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		return Instant.parse(in.nextString());
	}
}

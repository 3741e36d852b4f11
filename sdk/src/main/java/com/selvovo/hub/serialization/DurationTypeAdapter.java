package com.selvovo.hub.serialization;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.types.Duration;

/**
 * Writes a {@link Duration} as its number of milliseconds.
 */
public class DurationTypeAdapter extends TypeAdapter<Duration> {

	@Override
	public void write(JsonWriter out, Duration value) throws IOException {
		if (value == null) {
			out.nullValue();
		} else {
			// Round trip: a value written as 1500 reads back as Duration.create(1500,
			// MILLISECONDS).
			out.value(value.getAsMilliseconds());
		}
	}

	@Override
	public Duration read(JsonReader in) throws IOException {
		// The null token must be consumed, or the reader stays on it and the next read fails.
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		return Duration.create(in.nextLong(), TimeUnit.MILLISECONDS);
	}
}

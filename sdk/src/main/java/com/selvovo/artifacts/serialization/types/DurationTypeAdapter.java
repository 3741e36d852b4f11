package com.selvovo.artifacts.serialization.types;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.types.Duration;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Writes a duration as its number of milliseconds.
 */
public class DurationTypeAdapter extends AbstractTypeAdapter<Duration> {

	@Override
	protected void writeValue(JsonWriter writer, Duration value) throws IOException {
		// Written as a plain JSON number, which readValue takes back as a long count of
		// milliseconds.
		writer.value(value.getAsMilliseconds());
	}

	@Override
	protected Duration readValue(JsonReader reader) throws IOException {
		return Duration.create(reader.nextLong(), TimeUnit.MILLISECONDS);
	}
}

package com.selvovo.artifacts.serialization.spi;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A type adapter that writes a JSON null for a null value and reads a JSON null as null, so that
 * subclasses only handle non-null values.
 */
public abstract class AbstractTypeAdapter<T> extends TypeAdapter<T> {

	@Override
	public void write(JsonWriter writer, @Nullable T value) throws IOException {
		if (value == null) {
			writer.nullValue();
		} else {
			writeValue(writer, value);
		}
	}

	@Override
	@Nullable
	public T read(JsonReader reader) throws IOException {
		// The null token must be consumed here. Otherwise it stays in the stream for the next read
		// and the stream gets out of step.
		if (reader.peek() == JsonToken.NULL) {
			reader.nextNull();
			return null;
		}
		return readValue(reader);
	}

	/**
	 * Never called with null.
	 */
	protected abstract void writeValue(JsonWriter writer, T value) throws IOException;

	protected abstract T readValue(JsonReader reader) throws IOException;
}

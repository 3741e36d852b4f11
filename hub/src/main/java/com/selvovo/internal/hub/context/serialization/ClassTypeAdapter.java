/*
 * Serializes a Class as its fully qualified name and reads it back by loading that name through
 * this adapter's class loader without initializing the class.
 */
package com.selvovo.internal.hub.context.serialization;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;

import java.io.IOException;
import java.text.MessageFormat;

public class ClassTypeAdapter extends AbstractTypeAdapter<Class<?>> {

	@Override
	protected Class<?> readValue(JsonReader reader) throws IOException {
		String className = reader.nextString();
		try {
			return Class.forName(className, false, ClassTypeAdapter.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			// A name that cannot be loaded becomes an IllegalStateException carrying the name and
			// the cause.
			throw new IllegalStateException(MessageFormat.format("Unexpected value {0}", className), e);
		}
	}

	@Override
	protected void writeValue(JsonWriter writer, Class<?> value) throws IOException {
		writer.value(value.getName());
	}

}

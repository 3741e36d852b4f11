package com.selvovo.internal.hub.serialization;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Writes an {@link Optional} as Gson wrote it by reflection before Java 17 closed java.util to it: an object
 * holding the "value" when one is present, an empty object when not (for example the optional fields of
 * attachment flows and twinless updates in stored integrations).
 */
public class OptionalTypeAdapterFactory implements TypeAdapterFactory {

	@Override
	@SuppressWarnings("unchecked")
	public <T> @Nullable TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
		if (type.getRawType() != Optional.class) {
			return null;
		}
		Type valueType = type.getType() instanceof ParameterizedType
				? ((ParameterizedType) type.getType()).getActualTypeArguments()[0]
				: Object.class;
		TypeAdapter<Object> valueAdapter = (TypeAdapter<Object>) gson.getAdapter(TypeToken.get(valueType));
		return (TypeAdapter<T>) new TypeAdapter<Optional<Object>>() {

			@Override
			public void write(JsonWriter out, @Nullable Optional<Object> value) throws IOException {
				if (value == null) {
					out.nullValue();
					return;
				}
				out.beginObject();
				if (value.isPresent()) {
					out.name("value");
					valueAdapter.write(out, value.get());
				}
				out.endObject();
			}

			@Override
			public @Nullable Optional<Object> read(JsonReader in) throws IOException {
				if (in.peek() == JsonToken.NULL) {
					in.nextNull();
					return null;
				}
				Object value = null;
				in.beginObject();
				while (in.hasNext()) {
					if (in.nextName().equals("value")) {
						value = valueAdapter.read(in);
					} else {
						in.skipValue();
					}
				}
				in.endObject();
				return Optional.ofNullable(value);
			}
		};
	}
}

/*
 * Converts CodeBeamer object references between JSON and CodeBeamerObject. When reading, it
 * accepts either a bare URI string or an object with uri and name fields. When writing, a non-null
 * value is always emitted in object form. The V1 Gson builder registers it for CodeBeamerObject.
 */
package com.selvovo.connector.intland.codebeamer.rest;

import com.google.common.base.Preconditions;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerObject;

import java.io.IOException;

import org.eclipse.jdt.annotation.Nullable;

class CodeBeamerObjectTypeAdapter extends TypeAdapter<CodeBeamerObject> {

	private static final String URI = "uri";
	private static final String NAME = "name";

	@Override
	public void write(JsonWriter writer, @Nullable CodeBeamerObject value) throws IOException {
		if (value == null) {
			writer.nullValue();
			return;
		}
		writer.beginObject();
		writer.name(URI);
		writer.value(value.getUri());
		writer.name(NAME);
		writer.value(value.getName());
		writer.endObject();
	}

	@Override
	public CodeBeamerObject read(JsonReader reader) throws IOException {
		final JsonToken token = reader.peek();

		if (token == JsonToken.NULL) {
			reader.nextNull();
			return null;
		}

		if (token == JsonToken.STRING) {
			return readString(reader);
		}

		return readObject(reader);
	}

	private CodeBeamerObject readString(JsonReader reader) throws IOException {
		final String uri = reader.nextString();
		return new CodeBeamerObject(uri);
	}

	private CodeBeamerObject readObject(JsonReader reader) throws IOException {
		String uri = null;
		String name = null;

		reader.beginObject();
		// Fields may come in any order; the loop stops only at the closing brace.
		while (reader.peek() != JsonToken.END_OBJECT) {
			final String nextName = reader.nextName();
			if (URI.equals(nextName)) {
				uri = nextStringOrNull(reader);
			} else if (NAME.equals(nextName)) {
				name = nextStringOrNull(reader);
			} else {
				// Fields other than uri and name are skipped, so extra server attributes don't
				// break parsing.
				reader.skipValue();
			}
		}
		reader.endObject();

		// An object without uri, or with uri set to null, fails here with IllegalStateException;
		// {} is one such case.
		Preconditions.checkState(uri != null, "Expected URI");
		// A missing or null name falls back to the URI, so {"uri":"/item/5"} yields name
		// "/item/5".
		name = name == null ? uri : name;
		return new CodeBeamerObject(uri, name);
	}

	/**
	 * Consumes an explicit JSON null and returns null instead of letting nextString fail on it.
	 */
	private static @Nullable String nextStringOrNull(JsonReader reader) throws IOException {
		if (reader.peek() == JsonToken.NULL) {
			reader.nextNull();
			return null;
		}
		return reader.nextString();
	}

}

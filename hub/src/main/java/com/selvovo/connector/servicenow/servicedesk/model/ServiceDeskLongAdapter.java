package com.selvovo.connector.servicenow.servicedesk.model;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.primitives.Longs;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Type adapter for the long type returned from ServiceNow ServiceDesk service.
 * Empty strings are read as null values and null values are written as empty
 * strings.
 */
public class ServiceDeskLongAdapter extends TypeAdapter<Long> {

	/**
	 * An empty or absent string becomes null, and so does text that will not parse as a long.
	 */
	private @Nullable Long convertNullableLong(@Nullable String string) {
		return Strings.isNullOrEmpty(string) ? null : Longs.tryParse(string);
	}

	@Override
	public @Nullable Long read(@Nullable JsonReader reader) throws IOException {
		JsonReader in = Preconditions.checkNotNull(reader);
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}

		// nextString accepts both a quoted and an unquoted number.
		return convertNullableLong(in.nextString());
	}

	@Override
	public void write(@Nullable JsonWriter writer, @Nullable Long value)
			throws IOException {
		JsonWriter out = Preconditions.checkNotNull(writer);
		if (value == null) {
			// Null is written as "" to match how the reader treats empty strings.
			out.value("");
		} else {
			out.value(value);
		}
	}
}

package com.selvovo.connector.servicenow.servicedesk.model;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.primitives.Ints;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Type adapter for the Integer type returned from ServiceNow ServiceDesk
 * service. Empty strings are read as null values and null values are written
 * as empty strings.
 */
public class ServiceDeskIntegerAdapter extends TypeAdapter<Integer> {

    /**
     * An empty or absent string becomes null. Text that does not parse also yields null rather
     * than an exception, so "12a" reads as null.
     */
    private @Nullable
    Integer convertNullableInteger(@Nullable String string) {
	return Strings.isNullOrEmpty(string) ? null : Ints.tryParse(string);
    }

    @Override
    public @Nullable
    Integer read(@Nullable JsonReader reader) throws IOException {
	JsonReader in = Preconditions.checkNotNull(reader);
	if (in.peek() == JsonToken.NULL) {
	    in.nextNull();
	    return null;
	}

	// nextString also accepts an unquoted JSON number, so both 5 and "5" read as 5.
	return convertNullableInteger(in.nextString());
    }

    @Override
    public void write(@Nullable JsonWriter writer, @Nullable Integer value)
	    throws IOException {
	JsonWriter out = Preconditions.checkNotNull(writer);
	if (value == null) {
	    // Null is written as "" so that it reads back as null on the next read.
	    out.value("");
	} else {
	    out.value(value);
	}
    }
}

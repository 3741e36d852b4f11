package com.selvovo.connector.servicenow.servicedesk.model;

import com.google.common.base.Preconditions;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Type adapter for the string type returned from ServiceNow ServiceDesk
 * service. When writing, this adapter turns null strings into empty strings.
 */
public class ServiceDeskStringAdapter extends TypeAdapter<String> {

    /**
     * A JSON null reads as null, while an empty string is kept as "".
     */
    @Override
    public @Nullable
    String read(@Nullable JsonReader reader) throws IOException {
	JsonReader in = Preconditions.checkNotNull(reader);
	if (in.peek() == JsonToken.NULL) {
	    in.nextNull();
	    return null;
	}

	return in.nextString();
    }

    @Override
    public void write(@Nullable JsonWriter writer, @Nullable String value)
	    throws IOException {
	JsonWriter out = Preconditions.checkNotNull(writer);
	// Both null and "" are written as "", so null does not survive a round trip.
	if (value == null || value.isEmpty()) {
	    out.value("");
	} else {
	    out.value(value);
	}
    }
}

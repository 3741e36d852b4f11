/*
 * Reads a reference field from JSON into a ServiceDeskReferenceValue. JSON null or an empty string
 * means no reference; anything else must be an object that carries a value property.
 */
package com.selvovo.connector.servicenow.servicedesk.model;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.eclipse.jdt.annotation.Nullable;

public class ServiceDeskReferenceValueAdapter extends
	TypeAdapter<ServiceDeskReferenceValue> {

    @Override
    public void write(JsonWriter out, ServiceDeskReferenceValue value)
	    throws IOException {
	throw new UnsupportedOperationException(
		"Serialization of ServiceDeskReferenceValue has not been implemented yet");
    }

    @Override
    public @Nullable
    ServiceDeskReferenceValue read(JsonReader in) throws IOException {
	// A JSON null must be consumed with nextNull so the reader moves past it before the method
	// returns.
	if (in.peek() == JsonToken.NULL) {
	    in.nextNull();
	    return null;
	}

	if (in.peek() == JsonToken.STRING) {
	    String ref = in.nextString();
	    if (ref.isEmpty()) {
		return null;
	    } else {
		throw new IllegalStateException(
			"Expected reference item to either be an empty string or a full reference value); was: "
				+ ref);
	    }
	}
	in.beginObject();
	String value = null;
	// Loops over each property name, keeping only value and skipping the rest; if value appears
	// twice, the last one wins.
	while (in.peek() == JsonToken.NAME) {
	    String name = in.nextName();
	    if ("value".equals(name)) {
		value = in.nextString();
	    } else {
		in.skipValue();
	    }
	}
	in.endObject();

	if (value == null) {
	    throw new IllegalStateException(
		    "Reference item did not contain a value property");
	} else {
	    return new ServiceDeskReferenceValue(value);
	}
    }
}

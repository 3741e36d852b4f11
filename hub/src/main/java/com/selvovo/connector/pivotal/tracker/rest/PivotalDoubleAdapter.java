package com.selvovo.connector.pivotal.tracker.rest;

import com.google.common.base.Preconditions;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Custom Gson Type Adapter to address -1 as a nullable number.
 */
public class PivotalDoubleAdapter extends TypeAdapter<Double> {

	@Override
	public void write(@Nullable JsonWriter out, @Nullable Double value) throws IOException {
		// Only an exact -1 becomes JSON null. Null serialization is switched on just for this
		// token and then off, so other null fields in the payload are still omitted.
		if (value != null && value == -1) {
			// write a null
			Preconditions.checkNotNull(out).setSerializeNulls(true);
			out.nullValue();
			out.setSerializeNulls(false);
		} else {
			Preconditions.checkNotNull(out).value(value);
		}
	}

	@Override
	@Nullable
	public Double read(@Nullable JsonReader in) throws IOException {
		// A JSON null reads back as a Java null, not -1; the sentinel is one-way.
		if (Preconditions.checkNotNull(in).peek() == JsonToken.NULL) {
			// Consume nulls by reading it but return null regardless.
			in.nextNull();
			return null;
		}
		return in.nextDouble();
	}
}

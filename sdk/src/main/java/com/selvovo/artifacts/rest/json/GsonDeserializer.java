package com.selvovo.artifacts.rest.json;

import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.rest.data.Deserializer;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

/**
 * Reads JSON bodies with Gson.
 */
public class GsonDeserializer extends Deserializer {

	private final Gson gson;

	public GsonDeserializer(GsonBuilder builder) {
		// The Gson is built once; later changes to the builder do not affect it.
		this.gson = builder.create();
	}

	@Override
	protected <T> T deserializeContent(Class<T> type, Reader reader) throws IOException {
		// An empty body gives null rather than an error.
		return gson.fromJson(reader, type);
	}

	@Override
	public List<String> getAcceptableContentTypes() {
		return ImmutableList.of("application/json");
	}
}

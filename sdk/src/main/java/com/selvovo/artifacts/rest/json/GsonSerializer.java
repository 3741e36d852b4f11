package com.selvovo.artifacts.rest.json;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.selvovo.artifacts.rest.data.Serializer;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * Sends the payload as JSON (application/json, UTF-8) written by Gson; fields marked {@code @Expose(serialize = false)}
 * are left out.
 */
public class GsonSerializer extends Serializer {

	private final Gson gson;

	public GsonSerializer(GsonBuilder builder) {
		// The strategy is added to the caller's builder itself, so it stays on that builder
		// afterwards.
		this.gson = builder.addSerializationExclusionStrategy(new ExclusionStrategy() {
			@Override
			public boolean shouldSkipField(FieldAttributes field) {
				Expose expose = field.getAnnotation(Expose.class);
				// Only serialize = false excludes a field; fields without @Expose are still
				// written.
				return expose != null && !expose.serialize();
			}

			@Override
			public boolean shouldSkipClass(Class<?> type) {
				return false;
			}
		}).create();
	}

	@Override
	public HttpEntity serialize(Object data) {
		// ContentType.APPLICATION_JSON declares charset UTF-8.
		return new StringEntity(gson.toJson(data), ContentType.APPLICATION_JSON);
	}
}

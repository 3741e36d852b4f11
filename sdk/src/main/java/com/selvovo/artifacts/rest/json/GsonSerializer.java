package com.selvovo.artifacts.rest.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.rest.data.Serializer;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * Sends the payload as JSON (application/json, UTF-8) written by Gson.
 */
public class GsonSerializer extends Serializer {

	private final Gson gson;

	public GsonSerializer(GsonBuilder builder) {
		this.gson = builder.create();
	}

	@Override
	public HttpEntity serialize(Object data) {
		return new StringEntity(gson.toJson(data), ContentType.APPLICATION_JSON);
	}
}

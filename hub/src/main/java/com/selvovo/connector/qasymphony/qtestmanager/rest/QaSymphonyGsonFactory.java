/*
 * Builds Gson serializers and deserializers from a shared plain GsonBuilder, and only the
 * deserializer also registers the dynamic-attributes adapter factory.
 */
package com.selvovo.connector.qasymphony.qtestmanager.rest;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.rest.json.DynamicAttributesTypeAdapterFactory;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.artifacts.rest.json.GsonSerializer;

public class QaSymphonyGsonFactory {

	public static GsonSerializer createGsonSerializer() {
		GsonBuilder builder = createGsonBuilder();
		return new GsonSerializer(builder);
	}

	public static GsonDeserializer createGsonDeserializer() {
		// The adapter factory is added only on this path, so serializers from createGsonSerializer
		// never get it.
		GsonBuilder builder = createGsonBuilder().registerTypeAdapterFactory(new DynamicAttributesTypeAdapterFactory());
		return new GsonDeserializer(builder);
	}

	public static GsonBuilder createGsonBuilder() {
		GsonBuilder builder = new GsonBuilder();
		return builder;
	}

	private QaSymphonyGsonFactory() {
	}
}

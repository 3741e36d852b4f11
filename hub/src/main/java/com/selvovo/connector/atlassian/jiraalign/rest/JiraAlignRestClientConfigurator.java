package com.selvovo.connector.atlassian.jiraalign.rest;

import com.google.common.annotations.VisibleForTesting;
import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.json.DynamicAttributesTypeAdapterFactory;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.artifacts.spi.Configurator;

public class JiraAlignRestClientConfigurator extends Configurator<RestClientConfiguration> {

	static final String BASE_PATH = "/rest/align/api/2";

	@Override
	public void configure(RestClientConfiguration configurable) {

		// Every request path is resolved against this API root, which the "endpoint" variable
		// extends per type.
		configurable.setBasePath(BASE_PATH);

		// get the gson builder
		GsonBuilder gsonBuilder = getGsonBuilder();

		// configure the request processor with the serializer
		configurable.setRequestProcessor(new RequestProcessor(new GsonSerializer(gsonBuilder)));

		// configure the response processor with the deserializer
		configurable.setResponseProcessor(new JiraAlignResponseProcessor(new GsonDeserializer(gsonBuilder)));
	}

	/**
	 * Creates the Gson builder used for request serialization and response deserialization.
	 */
	@VisibleForTesting
	public static GsonBuilder getGsonBuilder() {
		// The request serializer and the response deserializer share this one builder
		// configuration.
		GsonBuilder gsonBuilder = new GsonBuilder();

		// add the type adapter factory used to customize deserialization of the JSON
		gsonBuilder.registerTypeAdapterFactory(new DynamicAttributesTypeAdapterFactory());

		// ensure that null values will be serialized
		gsonBuilder.serializeNulls();
		// Returned unbuilt so that each caller creates its own Gson instance from it.
		return gsonBuilder;
	}

}

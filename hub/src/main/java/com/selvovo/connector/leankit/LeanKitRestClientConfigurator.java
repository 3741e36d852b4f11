/*
 * Sets up the LeanKit REST client. Requests go under the /io base path and use preemptive basic
 * authentication. The request and response processors are built from one GsonBuilder, so the
 * custom field value adapter applies both when sending and when receiving.
 */
package com.selvovo.connector.leankit;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.connector.leankit.model.LeanKitCustomFieldValue;

/**
 * Configure a LeanKit RestClient
 */
public class LeanKitRestClientConfigurator extends Configurator<RestClientConfiguration> {

	@Override
	public void configure(RestClientConfiguration configurable) {

		configurable.setBasePath("/io");

		// The type adapter is registered before either processor is built, so the serializer and
		// the deserializer both carry it.
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(LeanKitCustomFieldValue.class, new LeanKitCustomFieldValueTypeAdapter());
		configurable.setRequestProcessor(new LeanKitRequestProcessor(new GsonSerializer(builder)));
		configurable.setResponseProcessor(new LeanKitResponseProcessor(new GsonDeserializer(builder)));

		configurable.enablePreemptiveBasicAuthentication();
	}
}

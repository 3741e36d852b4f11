/*
 * Configures the REST client for Clarizen: it sets the base path to "/V2.0/services" and installs
 * the Clarizen request and response processors. Each processor gets its own GsonBuilder from the
 * same factory method, so the serializer and the deserializer share settings without sharing one
 * builder instance.
 */
package com.selvovo.connector.clarizen.rest;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.json.DynamicAttributesTypeAdapterFactory;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;

import javax.inject.Inject;

public class ClarizenRestClientConfigurator extends Configurator<RestClientConfiguration> {

	@Inject
	private AuthenticationStateProvider authenticationStateProvider;

	@Override
	public void configure(RestClientConfiguration configurable) {
		configurable.setBasePath("/V2.0/services");
		configurable.setRequestProcessor(new ClarizenRestRequestProcessor(authenticationStateProvider,
				createGsonBuilder()));
		configurable.setResponseProcessor(new ClarizenResponseProcessor(new GsonDeserializer(createGsonBuilder())));
	}

	private static GsonBuilder createGsonBuilder() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapterFactory(new DynamicAttributesTypeAdapterFactory());
		// Null fields are written as explicit JSON nulls instead of being omitted.
		gsonBuilder.serializeNulls();
		return gsonBuilder;
	}
}

/*
 * Sets up the REST client for Service Management. Every path is placed under /api/V1, bodies are
 * written and read with Gson, and the request processor receives the injected authentication state
 * provider.
 */
package com.selvovo.connector.cherwell.servicemanagement.rest;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;

import javax.inject.Inject;

public class ServiceManagementRestClientConfigurator extends Configurator<RestClientConfiguration> {

	@Inject
	private AuthenticationStateProvider authProvider;

	@Override
	public void configure(final RestClientConfiguration configurable) {
		// One builder set to serialize nulls is shared by the serializer and deserializer, so
		// request JSON includes null fields explicitly.
		final GsonBuilder builder = new GsonBuilder().serializeNulls();
		configurable.setBasePath("/api/V1");
		configurable.setRequestProcessor(new ServiceManagementRequestProcessor(new GsonSerializer(builder), authProvider));
		configurable.setResponseProcessor(new ServiceManagementResponseProcessor(new GsonDeserializer(builder)));
	}
}

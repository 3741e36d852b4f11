/*
 * Configures the REST client for the Tracker v5 services path and wires in the token-adding
 * request processor and the error-mapping response processor. One GsonBuilder, holding the Double
 * adapter that writes -1 as JSON null, is shared by the serializer and the deserializer.
 */
package com.selvovo.connector.pivotal.tracker.rest;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;

import javax.inject.Inject;

public class PivotalRestClientConfigurator extends Configurator<RestClientConfiguration> {

	/**
	 * This field is set by injection and must be present before configure runs, because the
	 * request processor keeps the reference.
	 */
	@Inject
	private AuthenticationStateProvider authenticationStateProvider;

	@Override
	public void configure(RestClientConfiguration configurable) {
		configurable.setBasePath("/services/v5");
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Double.class, new PivotalDoubleAdapter());

		configurable.setRequestProcessor(new PivotalRequestProcessor(authenticationStateProvider, new GsonSerializer(
				gsonBuilder)));
		configurable.setResponseProcessor(new PivotalResponseProcessor(new GsonDeserializer(gsonBuilder)));
	}
}

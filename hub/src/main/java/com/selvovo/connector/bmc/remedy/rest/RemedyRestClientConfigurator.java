/*
 * Sets up the REST client for Remedy. A single GsonBuilder backs both the request serializer and
 * the response deserializer. Requests get the login token through RemedyRestRequestProcessor, and
 * error replies are mapped by RemedyRestResponseProcessor.
 */
package com.selvovo.connector.bmc.remedy.rest;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.json.DynamicAttributesTypeAdapterFactory;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;

import javax.inject.Inject;

public class RemedyRestClientConfigurator extends Configurator<RestClientConfiguration> {

	@Inject
	private AuthenticationStateProvider authProvider;

	@Override
	public void configure(RestClientConfiguration configurable) {
		GsonBuilder gsonBuilder = new GsonBuilder().registerTypeAdapterFactory(
				new DynamicAttributesTypeAdapterFactory()).serializeNulls();
		configurable.setRequestProcessor(new RemedyRestRequestProcessor(authProvider, new GsonSerializer(gsonBuilder)));
		configurable.setResponseProcessor(new RemedyRestResponseProcessor(new GsonDeserializer(gsonBuilder)));
		
		// Default base path
		configurable.setBasePath("/arsys/v1/entry");
	}

}

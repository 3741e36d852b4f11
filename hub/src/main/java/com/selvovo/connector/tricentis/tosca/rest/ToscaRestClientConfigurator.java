/*
 * Configures the Tosca REST client with preemptive basic authentication and the Tosca request and
 * response processors. Both processors share one GsonBuilder set to serialize nulls, so null JSON
 * fields are written out rather than omitted.
 */
package com.selvovo.connector.tricentis.tosca.rest;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.artifacts.spi.Configurator;

public class ToscaRestClientConfigurator extends Configurator<RestClientConfiguration> {

	@Override
	public void configure(RestClientConfiguration configurable) {
		final GsonBuilder gsonBuilder = new GsonBuilder().serializeNulls();
		configurable.enablePreemptiveBasicAuthentication();
		configurable.setRequestProcessor(new ToscaRequestProcessor(new GsonSerializer(gsonBuilder)));
		configurable.setResponseProcessor(new ToscaResponseProcessor(new GsonDeserializer(gsonBuilder)));
	}
}

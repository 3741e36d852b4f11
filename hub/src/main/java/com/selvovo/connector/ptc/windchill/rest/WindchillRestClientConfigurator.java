/*
 * Sets up the REST client: calls go under the /servlet/rest base path with basic credentials sent
 * up front, bodies travel as JSON, and errors pass through the connector's own response processor.
 */
package com.selvovo.connector.ptc.windchill.rest;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.artifacts.spi.Configurator;

public class WindchillRestClientConfigurator extends Configurator<RestClientConfiguration> {

	@Override
	public void configure(RestClientConfiguration configurable) {
		// One builder feeds both serializer and deserializer, so JSON settings match in both
		// directions.
		GsonBuilder gsonBuilder = new GsonBuilder();
		configurable.setBasePath("/servlet/rest");
		configurable.enablePreemptiveBasicAuthentication();
		configurable.setRequestProcessor(new RequestProcessor(new GsonSerializer(gsonBuilder)));
		configurable.setResponseProcessor(new WindchillRestResponseProcessor(new GsonDeserializer(gsonBuilder)));
	}

}

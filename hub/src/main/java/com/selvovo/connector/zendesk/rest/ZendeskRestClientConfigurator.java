/*
 * Sets up the REST client for this connector. One GsonBuilder that writes nulls feeds both the
 * request serializer and the ZendeskResponseProcessor deserializer, basic credentials are sent
 * preemptively, and /api/v2 is set as the base path.
 */
package com.selvovo.connector.zendesk.rest;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.artifacts.spi.Configurator;

public class ZendeskRestClientConfigurator extends Configurator<RestClientConfiguration> {

	private static final String BASE_V2 = "/api/v2";

	@Override
	public void configure(RestClientConfiguration configurable) {
		GsonBuilder builder = new GsonBuilder().serializeNulls();
		configurable.enablePreemptiveBasicAuthentication();
		configurable.setRequestProcessor(new RequestProcessor(new GsonSerializer(builder)));
		configurable.setResponseProcessor(new ZendeskResponseProcessor(new GsonDeserializer(builder)));
		configurable.setBasePath(BASE_V2);
	}
}

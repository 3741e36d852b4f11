/*
 * Sets up the REST client for Trello: requests go under base path /1 and use a
 * FormEntitySerializer, and responses pass through TrelloResponseProcessor. The Gson deserializer
 * comes from a public static factory, so other code can build the same setup. That factory
 * serializes nulls and registers the dynamic-attributes factory and the batch-card collection
 * factory, the latter being what makes batch responses parse.
 */
package com.selvovo.connector.trello.rest;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.data.FormEntitySerializer;
import com.selvovo.artifacts.rest.json.DynamicAttributesTypeAdapterFactory;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.artifacts.spi.Configurator;

public class TrelloRestClientConfigurator extends Configurator<RestClientConfiguration> {
	public static GsonDeserializer createDeserializer() {
		final GsonBuilder gsonBuilder = new GsonBuilder().serializeNulls()
				.registerTypeAdapterFactory(new DynamicAttributesTypeAdapterFactory())
				.registerTypeAdapterFactory(new TrelloBatchCardResponseCollectionTypeAdapterFactory());
		return new GsonDeserializer(gsonBuilder);
	}

	@Override
	public void configure(RestClientConfiguration configuration) {
		configuration.setBasePath("/1");
		configuration.setRequestProcessor(new RequestProcessor(new FormEntitySerializer()));
		// Built before the response processor, which keeps it for both payloads and error bodies.
		final GsonDeserializer deserializer = createDeserializer();
		configuration.setResponseProcessor(new TrelloResponseProcessor(deserializer));
	}
}

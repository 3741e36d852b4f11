/*
 * Configures the REST client with Gson that writes nulls and supports dynamic attributes. It also
 * installs SentinelRequestProcessor and SentinelResponseProcessor and sets /api as the base path.
 */
package com.selvovo.connector.whitehat.sentinel.rest;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.json.DynamicAttributesTypeAdapterFactory;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.artifacts.spi.Configurator;

public class SentinelRestClientConfigurator extends Configurator<RestClientConfiguration> {

	@Override
	public void configure(RestClientConfiguration configurable) {
		// One builder feeds both the serializer and the deserializer, so both sides share the null
		// handling and the type adapter factory.
		GsonBuilder builder = new GsonBuilder().serializeNulls()
				.registerTypeAdapterFactory(new DynamicAttributesTypeAdapterFactory());
		configurable.setRequestProcessor(new SentinelRequestProcessor(new GsonSerializer(builder)));
		configurable.setResponseProcessor(new SentinelResponseProcessor(new GsonDeserializer(builder)));
		configurable.setBasePath("/api");
	}

}

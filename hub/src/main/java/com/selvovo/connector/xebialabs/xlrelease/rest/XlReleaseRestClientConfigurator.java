/*
 * Configures the REST client for XL Release: paths are rooted at /api/v1, basic authentication is
 * sent preemptively, and Gson writes nulls. A single GsonBuilder feeds both the request serializer
 * and the XL Release response processor.
 */
package com.selvovo.connector.xebialabs.xlrelease.rest;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.artifacts.spi.Configurator;

public class XlReleaseRestClientConfigurator extends Configurator<RestClientConfiguration> {

	@Override
	public void configure(RestClientConfiguration configurable) {
		configurable.setBasePath("/api/v1");
		configurable.enablePreemptiveBasicAuthentication();

		// serializeNulls makes null fields go out as JSON null instead of being omitted.
		GsonBuilder gsonBuilder = new GsonBuilder()
			.serializeNulls();

		configureRequestProcessor(configurable, gsonBuilder);
		// Installing XlReleaseResponseProcessor puts its 404/400 mapping into effect.
		configureResponseProcessor(configurable, gsonBuilder);
	}

	private void configureRequestProcessor(RestClientConfiguration configurable, GsonBuilder gsonBuilder) {
		RequestProcessor requestProcessor = new RequestProcessor(
						new GsonSerializer(gsonBuilder));
		configurable.setRequestProcessor(requestProcessor);
	}

	private void configureResponseProcessor(RestClientConfiguration configurable, GsonBuilder gsonBuilder) {
		ResponseProcessor responseProcessor = new XlReleaseResponseProcessor(
						new GsonDeserializer(gsonBuilder));
		configurable.setResponseProcessor(responseProcessor);
	}

}

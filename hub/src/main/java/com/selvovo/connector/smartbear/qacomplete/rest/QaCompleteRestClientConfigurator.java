/*
 * Sets up the REST client with preemptive basic authentication and the /rest-api/service/api base
 * path. Its request and response processors are built from one shared Gson configuration. The
 * response processor is the QAComplete-specific one and also receives the authentication state
 * provider.
 */
package com.selvovo.connector.smartbear.qacomplete.rest;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.json.DynamicAttributesTypeAdapterFactory;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;

import javax.inject.Inject;

/**
 * Configurator for rest client.
 */
public class QaCompleteRestClientConfigurator extends Configurator<RestClientConfiguration> {

	public static final String BASE_PATH = "/rest-api/service/api";

	@Inject
	private AuthenticationStateProvider authStateProvider;

	@Override
	public void configure(RestClientConfiguration configurable) {
		configurable.enablePreemptiveBasicAuthentication();
		configurable.setBasePath(BASE_PATH);

		// One builder feeds both the serializer and the deserializer, so requests and responses
		// share the same Gson settings.
		GsonBuilder gsonBuilder = createGsonBuilder();
		configurable.setRequestProcessor(new RequestProcessor(new GsonSerializer(gsonBuilder)));
		configurable.setResponseProcessor(new QaCompleteResponseProcessor(authStateProvider, new GsonDeserializer(
				gsonBuilder)));
	}

	private static GsonBuilder createGsonBuilder() {
		// serializeNulls makes null fields appear as JSON null instead of being left out.
		GsonBuilder gsonBuilder = new GsonBuilder().serializeNulls();
		gsonBuilder.registerTypeAdapterFactory(new DynamicAttributesTypeAdapterFactory());
		return gsonBuilder;
	}
}

package com.selvovo.connector.jama.rest;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.json.DynamicAttributesTypeAdapterFactory;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.connector.jama.model.rest.JamaRestBaseResponse;

import java.util.Map;

import javax.inject.Inject;

public class JamaRestClientConfigurator extends Configurator<RestClientConfiguration> {

	@Inject
	private ArtifactRepository repository;

	@Inject
	private AuthenticationStateProvider authProvider;

	@Override
	public void configure(RestClientConfiguration configuration) {
		// All request paths are resolved under /rest, which is why the item checks in the response
		// processor look for "/rest/v1/items/".
		configuration.setBasePath("/rest");
		configuration.enablePreemptiveBasicAuthentication();

		// One builder feeds both the serializer and the deserializer, so requests and responses
		// share date format and adapters.
		GsonBuilder gsonBuilder = createDefaultGsonBuilder();

		configuration.setResponseProcessor(new JamaRestResponseProcessor(new GsonDeserializer(gsonBuilder)));
		configuration.setRequestProcessor(new JamaRestRequestProcessor(new GsonSerializer(gsonBuilder), repository, authProvider));
	}

	private static GsonBuilder createDefaultGsonBuilder() {
		// serializeNulls makes null fields appear as explicit JSON nulls in request bodies instead
		// of being omitted.
		return configureGsonBuilder(
				new GsonBuilder().serializeNulls());
	}

	/**
	 * Configure the given Gson builder.
	 *
	 * @param gsonBuilder the builder to configure
	 * @return the configured builder
	 */
	private static GsonBuilder configureGsonBuilder(GsonBuilder gsonBuilder) {
		gsonBuilder.registerTypeAdapterFactory(new DynamicAttributesTypeAdapterFactory());

		// Example of the pattern: 2020-01-31T12:00:00.000+0000; dates in another layout fail to
		// parse.
		gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

		// Register a custom deserializer that converts a json object into a java map.
		gsonBuilder.registerTypeAdapter(Map.class, new JamaRestJsonMapDeserializer());

		// Register a custom deserializer that will always return a JamaRestBaseResponse object
		// hooked to get the data objects in all responses
		gsonBuilder.registerTypeAdapter(JamaRestBaseResponse.class, new JamaRestBaseJsonDeserializer());
		return gsonBuilder;
	}
}

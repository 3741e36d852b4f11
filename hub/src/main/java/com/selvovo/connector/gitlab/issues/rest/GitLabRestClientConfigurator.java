package com.selvovo.connector.gitlab.issues.rest;

import com.google.common.annotations.VisibleForTesting;
import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.artifacts.spi.Configurator;

/**
 * Points the REST client at the v4 API and shares one null-serializing Gson builder between
 * request and response processing.
 */
public class GitLabRestClientConfigurator extends Configurator<RestClientConfiguration> {

	/**
	 * Custom Gson builder that serializes nulls. By default gson will not serialize a null, so content that has had
	 * its values cleared would not be sent as null.
	 */
	@VisibleForTesting
	public static final GsonBuilder gsonBuilder = new GsonBuilder()
			.serializeNulls();

	@Override
	public void configure(RestClientConfiguration configurable) {
		// All request paths are resolved relative to this base path.
		configurable.setBasePath("/api/v4");
		configurable.setRequestProcessor(new RequestProcessor(new GsonSerializer(gsonBuilder)));
		configurable.setResponseProcessor(new GitLabResponseProcessor(new GsonDeserializer(gsonBuilder)));
	}

}

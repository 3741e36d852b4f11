/*
 * Sets up the Targetprocess REST client with preemptive basic authentication, paths relative to
 * /api/v1 and one Gson builder shared by the request serializer and the response deserializer. The
 * builder writes nulls and registers the dynamic attributes adapter factory, so requests and
 * responses handle JSON the same way.
 */
package com.selvovo.connector.taucraft.targetprocess.rest;

import com.google.common.annotations.VisibleForTesting;
import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.json.DynamicAttributesTypeAdapterFactory;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.artifacts.spi.Configurator;

public class TargetprocessRestClientConfigurator extends Configurator<RestClientConfiguration> {
	private static final String BASE_V1 = "/api/v1";

	@Override
	public void configure(RestClientConfiguration configurable) {
		GsonBuilder builder = createDefaultGsonBuilder();

		configurable.enablePreemptiveBasicAuthentication();

		configurable.setBasePath(BASE_V1);
		configurable.setRequestProcessor(new RequestProcessor(new GsonSerializer(builder)));
		configurable.setResponseProcessor(new TargetprocessResponseProcessor(new GsonDeserializer(builder)));
	}

	@VisibleForTesting
	static GsonBuilder createDefaultGsonBuilder() {
		// serializeNulls writes null fields into request JSON instead of omitting them.
		return configureGsonBuilder(new GsonBuilder().serializeNulls());
	}

	private static GsonBuilder configureGsonBuilder(GsonBuilder gsonBuilder) {
		gsonBuilder.registerTypeAdapterFactory(new DynamicAttributesTypeAdapterFactory());
		return gsonBuilder;
	}

}

/*
 * Configures the REST client for TestRail. It installs the request and response processors with
 * Gson that supports dynamic attributes, routes calls through the "index.php?/api/v2/" base path
 * and enables preemptive basic authentication.
 */
package com.selvovo.connector.gurock.testrail.rest;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.json.DynamicAttributesTypeAdapterFactory;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.artifacts.spi.Configurator;

/**
 * An object that configures the client for communicating with a TestRail REST API.
 */
public class TestRailRestClientConfigurator extends Configurator<RestClientConfiguration> {

    /**
     * Appended after "index.php?" in the base path, so request and response processors look for
     * endpoints in the URI query.
     */
    public static final String API_V2_BASE_URL = "/api/v2/";

    @Override
    public void configure(RestClientConfiguration configuration) {
        // The serializer and deserializer each get their own builder from createGsonBuilder, so
        // they are configured identically but independently.
        configuration.setRequestProcessor(new TestRailRequestProcessor(new GsonSerializer(createGsonBuilder())));
        configuration.setResponseProcessor(new TestRailResponseProcessor(new GsonDeserializer(createGsonBuilder())));
        configuration.setBasePath("index.php?" + API_V2_BASE_URL);
        // Credentials are sent with the first request instead of waiting for an authentication
        // challenge.
        configuration.enablePreemptiveBasicAuthentication();
    }

    private static GsonBuilder createGsonBuilder() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapterFactory(new DynamicAttributesTypeAdapterFactory());
        return builder;
    }
}

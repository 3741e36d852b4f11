/*
 * Wires the REST client for this connector. One Gson builder feeds both the request serializer and
 * the response deserializer, requests go under "api/v1/", and preemptive basic authentication is
 * switched on.
 */
package com.selvovo.connector.aha.rest;

import com.google.gson.GsonBuilder;
import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.json.DynamicAttributesTypeAdapterFactory;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.artifacts.spi.Configurator;

public class AhaRestClientConfigurator extends Configurator<RestClientConfiguration> {
    @Inject
    private ArtifactRepository repository;

    @Override
    public void configure(RestClientConfiguration configurable) {
        GsonBuilder gsonBuilder = createGsonBuilder();
        configurable.setRequestProcessor(new AhaRequestProcessor(repository, gsonBuilder));
        configurable.setResponseProcessor(new AhaResponseProcessor(new GsonDeserializer(gsonBuilder)));
        configurable.setBasePath("api/v1/");
        configurable.enablePreemptiveBasicAuthentication();
    }

    private static GsonBuilder createGsonBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // The serializer and the deserializer are both built from this builder, so the dynamic
        // attributes adapter applies in each direction.
        gsonBuilder.registerTypeAdapterFactory(new DynamicAttributesTypeAdapterFactory());
        // Null fields are written out in request bodies instead of being omitted.
        gsonBuilder.serializeNulls();
        return gsonBuilder;
    }
}

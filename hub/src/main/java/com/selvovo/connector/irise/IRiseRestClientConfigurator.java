/*
 * Configures the REST client so that requests and responses go through Gson, errors go through
 * IRiseResponseProcessor, and every path is resolved under the "/projects" base path.
 */
package com.selvovo.connector.irise;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.artifacts.spi.Configurator;

/**
 * Configurator used to configure the RestClient.
 */
public class IRiseRestClientConfigurator extends Configurator<RestClientConfiguration> {

    // API prefix path, used as the base path.
    public static final String BASE_PROJECTS = "/projects";

    @Override
    public void configure(RestClientConfiguration configurable) {
        // serializeNulls writes null fields as JSON null instead of omitting them. The same
        // builder feeds both the serializer and the deserializer, so both use the same Gson
        // settings.
        GsonBuilder builder = new GsonBuilder().serializeNulls();
        configurable.setRequestProcessor(new RequestProcessor(new GsonSerializer(builder)));
        configurable.setResponseProcessor(new IRiseResponseProcessor(new GsonDeserializer(builder)));

        configurable.setBasePath(BASE_PROJECTS);
    }
}

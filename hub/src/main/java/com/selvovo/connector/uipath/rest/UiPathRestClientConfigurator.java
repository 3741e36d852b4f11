/*
 * Configures the REST client for UiPath: one Gson builder with dynamic-attribute support and null
 * serialization is shared by the request and response processors, and requests default to the
 * /api/v2 base path.
 */
package com.selvovo.connector.uipath.rest;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.json.DynamicAttributesTypeAdapterFactory;
import com.selvovo.artifacts.spi.Configurator;

public class UiPathRestClientConfigurator extends Configurator<RestClientConfiguration> {

    @Override
    public void configure(RestClientConfiguration configurable) {
        GsonBuilder builder = new GsonBuilder().registerTypeAdapterFactory(new DynamicAttributesTypeAdapterFactory()).serializeNulls();
        configurable.setRequestProcessor(new UiPathRequestProcessor(builder));
        configurable.setResponseProcessor(new UiPathResponseProcessor(builder));
        configurable.setBasePath("/api/v2");
    }
}

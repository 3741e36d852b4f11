/*
 * Configures REST clients for Blueprint: responses go through BlueprintResponseProcessor for error
 * mapping, and requests go through a BlueprintRequestProcessor built with the injected token
 * provider.
 */
package com.selvovo.connector.blueprint.rest;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.connector.blueprint.authentication.BlueprintTokenClientProvider;

import javax.inject.Inject;

public class BlueprintRestClientConfigurator extends Configurator<RestClientConfiguration> {
    
    @Inject
    BlueprintTokenClientProvider tokenClientProvider;

    @Override
    public void configure(RestClientConfiguration configuration) {
        // Each configure call creates a new response processor, each with its own Gson
        // deserializer.
        configuration.setResponseProcessor(new BlueprintResponseProcessor());
        
        configuration.setRequestProcessor(new BlueprintRequestProcessor(new GsonSerializer(
                new GsonBuilder()), tokenClientProvider));
   }

}

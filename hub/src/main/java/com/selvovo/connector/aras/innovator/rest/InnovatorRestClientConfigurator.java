/*
 * Configures the REST client for Innovator. Request paths sit under /server/odata, every request
 * gets the authentication headers from InnovatorRequestProcessor, and error responses are mapped
 * by InnovatorResponseProcessor. Each configure call builds fresh processor instances bound to the
 * injected repository.
 */
package com.selvovo.connector.aras.innovator.rest;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.spi.Configurator;

import javax.inject.Inject;

public class InnovatorRestClientConfigurator extends Configurator<RestClientConfiguration> {

    @Inject
    private ArtifactRepository repository;

    @Override
    public void configure(RestClientConfiguration configurable) {
        configurable.setBasePath("/server/odata");
        configurable.setRequestProcessor(new InnovatorRequestProcessor(repository));
        configurable.setResponseProcessor(new InnovatorResponseProcessor());
    }

}

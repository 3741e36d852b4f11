/*
 * Wires Salesforce handling into a REST client configuration: each configure call installs new
 * request and response processors and the versioned API base path. The request processor is bound
 * to the injected authentication provider.
 */
package com.selvovo.connector.salesforce.rest;

import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;

import javax.inject.Inject;

public class SalesforceRestClientConfigurator extends Configurator<RestClientConfiguration> {

    public static final String BASE_PATH = "/services/data/v42.0";

    /**
     * Must be injected before configure runs, since it is passed straight to the request
     * processor.
     */
    @Inject
    private AuthenticationStateProvider authProvider;

    @Override
    public void configure(RestClientConfiguration configurable) {
        configurable.setRequestProcessor(new SalesforceRequestProcessor(authProvider));
        configurable.setResponseProcessor(new SalesforceResponseProcessor());
        configurable.setBasePath(BASE_PATH);
    }
}

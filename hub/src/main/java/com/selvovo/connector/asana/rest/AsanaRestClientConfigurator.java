/*
 * Configures the REST client for Asana: it installs the Asana request and response processors and
 * sets /api/1.0 as the base path.
 */
package com.selvovo.connector.asana.rest;

import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.spi.Configurator;

public class AsanaRestClientConfigurator extends Configurator<RestClientConfiguration> {

	@Override
	public void configure(RestClientConfiguration configurable) {
		configurable.setRequestProcessor(new AsanaRequestProcessor());
		configurable.setResponseProcessor(new AsanaResponseProcessor());
		configurable.setBasePath("/api/1.0");
	}

}

/*
 * Installs the HP NGA request and response processors into a REST client configuration, handing
 * the request processor the injected authentication provider.
 */
package com.selvovo.connector.hp.nga.rest;

import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;

import javax.inject.Inject;

/**
 * Configures the Rest client for working with the HP NGA API.
 * 
 */
public class HpNgaRestClientConfigurator extends Configurator<RestClientConfiguration> {
	/**
	 * configure passes this field on, so injection has to happen before configure is called.
	 */
	@Inject
	private AuthenticationStateProvider authProvider;

	@Override
	public void configure(RestClientConfiguration configurable) {
		configurable.setRequestProcessor(new HpNgaRequestProcessor(authProvider));
		configurable.setResponseProcessor(new HpNgaResponseProcessor());
	}

}

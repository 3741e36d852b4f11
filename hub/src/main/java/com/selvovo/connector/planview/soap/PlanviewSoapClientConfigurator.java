/*
 * Sets up the SOAP client for the remote service with a fixed base path, request and response
 * processors, and client cookie handling turned off.
 */
package com.selvovo.connector.planview.soap;

import com.selvovo.artifacts.rest.CookiePolicy;
import com.selvovo.artifacts.soap.SoapClientConfiguration;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.NonNull;

public class PlanviewSoapClientConfigurator extends Configurator<SoapClientConfiguration> {
	@Inject
	private AuthenticationStateProvider authenticationStateProvider;

	@Override
	public void configure(@NonNull SoapClientConfiguration configurable) {
		configurable.setBasePath("/services/");
		// Each request processor reads from the injected provider, so configure must run after
		// injection. If the provider is null, every request fails on checkNotNull in the request
		// processor.
		configurable.setRequestProcessor(new PlanviewSoapRequestProcessor(authenticationStateProvider));
		configurable.setResponseProcessor(new PlanviewSoapResponseProcessor());
		configurable.setCookiePolicy(CookiePolicy.DISABLED);
	}
}

package com.selvovo.connector.intland.codebeamer.rest;

import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.connector.intland.codebeamer.rest.v3.CodeBeamerV3ResponseProcessor;

/**
 * Configure preemptive basic authentication on REST client.
 */
public class CodeBeamerRestClientConfigurator extends Configurator<RestClientConfiguration> {

	/**
	 * Configure REST with attributes appropriate for authenticated requests to CodeBeamer.
	 * 
	 */
	@Override
	public void configure(final RestClientConfiguration configuration) {
		// configure REST client for API v3
		configuration.setBasePath(getV3BasePath());
		// Credentials are sent on the first request instead of after a 401 challenge.
		configuration.enablePreemptiveBasicAuthentication();
		// Default client talks to v3; v1 clients are derived from it by
		// CodeBeamerV1RestClientProvider.
		configuration.setRequestProcessor(new RequestProcessor(new GsonSerializer(CodeBeamerGsonBuilder.V3)));
		configuration.setResponseProcessor(new CodeBeamerV3ResponseProcessor());
	}

	/**
	 * Relative to the server URL, e.g. "/rest/user/self".
	 */
	public static String getV1BasePath() {
		return "/rest";
	}

	public static String getV3BasePath() {
		return "/api/v3";
	}
}

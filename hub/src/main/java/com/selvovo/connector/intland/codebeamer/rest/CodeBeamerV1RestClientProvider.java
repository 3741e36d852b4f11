/*
 * Builds, at construction, the RestClient for V1 calls from the injected client, with base path
 * /rest and the V1 response processor.
 */
package com.selvovo.connector.intland.codebeamer.rest;

import com.selvovo.artifacts.rest.RestClient;

import javax.inject.Inject;

public class CodeBeamerV1RestClientProvider {

	private final RestClient restClient;

	@Inject
	public CodeBeamerV1RestClientProvider(RestClient client) {
		restClient = client
				.withBasePath(CodeBeamerRestClientConfigurator.getV1BasePath())
				.with(new CodeBeamerV1ResponseProcessor());
	}

	public RestClient getRestClient() {
		return restClient;
	}

}

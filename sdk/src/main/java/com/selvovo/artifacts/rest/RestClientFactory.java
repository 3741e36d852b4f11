package com.selvovo.artifacts.rest;

import com.selvovo.artifacts.ArtifactRepository;

/**
 * Creates REST clients for repositories, e.g. a separate client for an authentication server.
 */
public class RestClientFactory {

	/**
	 * A configuration for the repository's location, credentials, proxy and SSL settings, with JSON processors.
	 */
	public RestClientConfiguration newClientConfiguration(ArtifactRepository repository) {
		// The normalized location is used because every relative path of the client is joined to
		// it.
		RestClientConfiguration configuration = new RestClientConfiguration(repository.getNormalizedLocation());
		configuration.applyRepository(repository);
		return configuration;
	}

	/**
	 * Each new client has its own connections and cookies. Clients derived with with or
	 * withBasePath share them instead.
	 */
	public RestClient newRestClient(RestClientConfiguration configuration) {
		return new RestClient(configuration);
	}
}

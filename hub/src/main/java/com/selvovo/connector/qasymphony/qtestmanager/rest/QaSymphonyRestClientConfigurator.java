/*
 * Wires the REST client with a Gson request processor, a response processor backed by the injected
 * repository, and preemptive Basic authentication using the repository username.
 */
package com.selvovo.connector.qasymphony.qtestmanager.rest;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.spi.Configurator;

import javax.inject.Inject;

public class QaSymphonyRestClientConfigurator extends Configurator<RestClientConfiguration> {

	/**
	 * Must be injected before configure is called, since configure dereferences it for the
	 * response processor and the username.
	 */
	@Inject
	private ArtifactRepository repository;

	@Override
	public void configure(RestClientConfiguration configurable) {
		configurable.setRequestProcessor(new RequestProcessor(QaSymphonyGsonFactory
				.createGsonSerializer()));
		configurable.setResponseProcessor(new QaSymphonyResponseProcessor(repository,
				QaSymphonyGsonFactory.createGsonDeserializer()));

		//The repository username is sent as preemptive Basic auth with an empty password
		configurable.enablePreemptiveBasicAuthentication();
		configurable.setBasicAuthUsername(repository.getUsername());
		configurable.setBasicAuthPassword("");
		
	}

}

/*
 * Configures the REST client for the Pro Cloud Server: XML serialization in both directions, the
 * server-specific request and response processors, and a base path of "/oslc" for every request.
 * The three injected dependencies are passed into the request processor. They must be injected
 * before configure runs.
 */
package com.selvovo.connector.sparxsystems.procloudserver.rest;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.xml.XmlDeserializer;
import com.selvovo.artifacts.rest.xml.XmlSerializer;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;

import javax.inject.Inject;

public class ProCloudServerRestClientConfigurator extends Configurator<RestClientConfiguration> {

	@Inject
	private AuthenticationStateProvider authenticationStateProvider;
	@Inject
	private ArtifactRepository repository;
	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	@Override
	public void configure(RestClientConfiguration configurable) {
		configurable.setResponseProcessor(new ProCloudServerResponseProcessor(new XmlDeserializer()));
		// The four-argument constructor is used so the server version in the repository state can
		// also require the GUID token.
		configurable.setRequestProcessor(new ProCloudServerRequestProcessor(new XmlSerializer(),
				authenticationStateProvider, repository, repositoryStateProvider));
		configurable.setBasePath("/oslc");
	}

}

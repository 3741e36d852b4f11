/*
 * Configures the SOAP client for Innovator by pointing it at the server endpoint path and
 * installing a request processor built from the injected repository, along with a response
 * processor.
 */
package com.selvovo.connector.aras.innovator.soap;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.soap.SoapClientConfiguration;
import com.selvovo.artifacts.spi.Configurator;

public class InnovatorSoapClientConfigurator extends Configurator<SoapClientConfiguration> {

	@Inject
	private ArtifactRepository repository;

	@Override
	public void configure(SoapClientConfiguration configurable) {
		configurable.setBasePath("/server/InnovatorServer.aspx");
		// The repository is field-injected by Guice, so configure must run after injection or the
		// request processor receives null.
		configurable.setRequestProcessor(new InnovatorSoapRequestProcessor(repository));
		configurable.setResponseProcessor(new InnovatorSoapResponseProcessor());
	}

}

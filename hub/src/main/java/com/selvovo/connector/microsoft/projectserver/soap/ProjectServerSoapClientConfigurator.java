/*
 * Sets up the SOAP client for Project Server. Requests are sent under the base path /_vti_bin/psi
 * and pass through the connector's own request and response processors.
 */
package com.selvovo.connector.microsoft.projectserver.soap;

import com.selvovo.artifacts.soap.SoapClientConfiguration;
import com.selvovo.artifacts.spi.Configurator;

import org.eclipse.jdt.annotation.NonNull;

public class ProjectServerSoapClientConfigurator extends Configurator<SoapClientConfiguration> {

	@Override
	public void configure(@NonNull SoapClientConfiguration configurable) {
		configurable.setBasePath("/_vti_bin/psi");
		configurable.setRequestProcessor(new ProjectServerSoapRequestProcessor());
		configurable.setResponseProcessor(new ProjectServerSoapResponseProcessor());
	}
}

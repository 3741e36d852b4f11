/*
 * Configures the REST client for this connector: preemptive basic authentication, XML
 * serialisation for requests, and XML deserialisation for responses. Failed responses go through
 * RequisiteProResponseProcessor for error mapping, and requests are resolved under the
 * /Servlet/project base path.
 */
package com.selvovo.connector.ibm.requisitepro;

import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.xml.XmlDeserializer;
import com.selvovo.artifacts.rest.xml.XmlSerializer;
import com.selvovo.artifacts.spi.Configurator;

public class RequisiteProRestClientConfigurator extends Configurator<RestClientConfiguration> {

	@Override
	public void configure(RestClientConfiguration configurable) {
		configurable.enablePreemptiveBasicAuthentication();
		configurable.setRequestProcessor(new RequestProcessor(new XmlSerializer()));
		configurable.setResponseProcessor(new RequisiteProResponseProcessor(new XmlDeserializer()));
		// Request paths under this base contain the project/ segment that the response processor
		// reads the following path segment from.
		configurable.setBasePath("/Servlet/project");
	}

}

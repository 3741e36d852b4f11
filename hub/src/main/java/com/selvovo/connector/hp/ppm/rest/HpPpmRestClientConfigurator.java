/*
 * Sets up the REST client so requests go under /itg/rest/, bodies are sent as XML and replies are
 * parsed as XML. Basic credentials are sent preemptively rather than after a challenge.
 */
package com.selvovo.connector.hp.ppm.rest;

import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.xml.XmlDeserializer;
import com.selvovo.artifacts.spi.Configurator;

public class HpPpmRestClientConfigurator extends Configurator<RestClientConfiguration> {

	@Override
	public void configure(RestClientConfiguration configurable) {
		configurable.setBasePath("/itg/rest/");
		configurable.setRequestProcessor(new HpPpmRestXmlRequestProcessor());
		configurable.setResponseProcessor(new HpPpmRestResponseProcessor(new XmlDeserializer()));

		configurable.enablePreemptiveBasicAuthentication();
	}

}

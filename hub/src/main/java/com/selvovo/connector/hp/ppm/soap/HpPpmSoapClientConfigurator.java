/*
 * Prepares the SOAP client configuration: calls go under /itg/ppmservices/, requests are built by
 * the custom request processor, and faults are mapped by the custom response processor.
 */
package com.selvovo.connector.hp.ppm.soap;

import com.selvovo.artifacts.soap.SoapClientConfiguration;
import com.selvovo.artifacts.soap.SoapSerializer;
import com.selvovo.artifacts.spi.Configurator;

public class HpPpmSoapClientConfigurator extends Configurator<SoapClientConfiguration> {

	@Override
	public void configure(SoapClientConfiguration configurable) {

		configurable.setBasePath("/itg/ppmservices/");
		configurable.setRequestProcessor(new HpPpmSoapRequestProcessor(new SoapSerializer()));
		configurable.setResponseProcessor(new HpPpmSoapResponseProcessor());
		// Credentials are sent with the first request instead of waiting for a challenge.
		configurable.enablePreemptiveBasicAuthentication();
	}

}

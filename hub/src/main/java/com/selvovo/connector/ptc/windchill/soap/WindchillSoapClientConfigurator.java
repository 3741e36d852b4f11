/*
 * Sets up a SOAP client configuration for the Windchill web service with a fixed dispatcher path,
 * preemptive basic authentication and a response processor that maps faults to specific connector
 * exceptions.
 */
package com.selvovo.connector.ptc.windchill.soap;

import com.selvovo.artifacts.soap.SoapClientConfiguration;
import com.selvovo.artifacts.spi.Configurator;

public class WindchillSoapClientConfigurator extends Configurator<SoapClientConfiguration> {

	public static final String WEB_SERVICE = "http://www.ptc.com/infoengine/soap/rpc/message/com.ptc.windchill.ws";
	public static final String SOAP_ACTION_PREFIX = "urn:ie-soap:com.ptc.windchill.ws!";

	@Override
	public void configure(SoapClientConfiguration configurable) {
		// The full web-service namespace goes into the URN query parameter by plain string
		// concatenation, without URL encoding.
		configurable.setBasePath("/servlet/SimpleTaskDispatcher?VERSION=1.1&URN=" + WEB_SERVICE);
		configurable.enablePreemptiveBasicAuthentication();
		configurable.setResponseProcessor(new WindchillSoapResponseProcessor());
	}

}

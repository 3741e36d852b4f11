/*
 * Installs the Dimensions RM response processor on a SOAP client configuration, so its fault rules
 * apply to calls made through that client.
 */
package com.selvovo.connector.serena.dimensionsrm.soap;

import com.selvovo.artifacts.soap.SoapClientConfiguration;
import com.selvovo.artifacts.spi.Configurator;

public class SdrmSoapClientConfigurator extends Configurator<SoapClientConfiguration> {

	@Override
	public void configure(SoapClientConfiguration configurable) {
		configurable.setResponseProcessor(new SdrmResponseProcessor());
	}

}

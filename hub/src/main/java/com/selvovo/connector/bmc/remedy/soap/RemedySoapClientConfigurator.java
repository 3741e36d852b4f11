/*
 * Configures a SOAP client for Remedy: every request goes to the ARService base path and is
 * handled by the Remedy request and response processors.
 */
package com.selvovo.connector.bmc.remedy.soap;

import com.selvovo.artifacts.soap.SoapClientConfiguration;
import com.selvovo.artifacts.spi.Configurator;

public class RemedySoapClientConfigurator extends Configurator<SoapClientConfiguration> {

	@Override
    public void configure(SoapClientConfiguration configurable) {
        configurable.setBasePath("/services/ARService");
        configurable.setResponseProcessor(new RemedySoapResponseProcessor());
        configurable.setRequestProcessor(new RemedySoapRequestProcessor());
    }

}

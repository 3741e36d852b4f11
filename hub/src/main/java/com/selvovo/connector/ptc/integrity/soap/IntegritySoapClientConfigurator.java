/*
 * Sets up the SOAP client for Integrity with the same /webservices/ base path, the Integrity
 * request processor wrapping a standard SOAP serializer, and the Integrity fault-mapping response
 * processor.
 */
package com.selvovo.connector.ptc.integrity.soap;

import com.selvovo.artifacts.soap.SoapClientConfiguration;
import com.selvovo.artifacts.soap.SoapSerializer;
import com.selvovo.artifacts.spi.Configurator;

public class IntegritySoapClientConfigurator extends Configurator<SoapClientConfiguration> {

    @Override
    public void configure(SoapClientConfiguration configurable) {
        configurable.setBasePath("/webservices/");
        configurable.setRequestProcessor(new IntegritySoapRequestProcessor(new SoapSerializer()));
        configurable.setResponseProcessor(new IntegritySoapResponseProcessor());
    }
}

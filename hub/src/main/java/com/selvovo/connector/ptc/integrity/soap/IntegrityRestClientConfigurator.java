/*
 * Sets up the REST client for Integrity web services: paths sit under /webservices/, String bodies
 * go out as UTF-8 XML through the attachment serializer, and responses are read with an XML
 * deserializer.
 */
package com.selvovo.connector.ptc.integrity.soap;

import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.xml.XmlDeserializer;
import com.selvovo.artifacts.spi.Configurator;

public class IntegrityRestClientConfigurator extends Configurator<RestClientConfiguration> {

    @Override
    public void configure(RestClientConfiguration configuration) {

        configuration.setBasePath("/webservices/");
        configuration.setResponseProcessor(new ResponseProcessor(new XmlDeserializer()));
        configuration.setRequestProcessor(new RequestProcessor(new IntegrityAttachmentSerializer()));
    }

}

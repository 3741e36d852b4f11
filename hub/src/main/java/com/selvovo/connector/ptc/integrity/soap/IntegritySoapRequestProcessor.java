/*
 * Adds a fixed XML content type header to SOAP requests and leaves serialization to the base
 * processor and the serializer given at construction.
 */
package com.selvovo.connector.ptc.integrity.soap;

import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.soap.SoapRequestProcessor;
import com.selvovo.artifacts.soap.SoapSerializer;

/**
 * This request processor sets the content type to be "text/xml;charset=UTF-8".
 * 
 * 
 */
public class IntegritySoapRequestProcessor extends SoapRequestProcessor {

    public IntegritySoapRequestProcessor(SoapSerializer serializer) {
        super(serializer);
    }

    /**
     * Writes the header straight onto the request, whatever the serializer produces.
     */
    protected void configureRequest(RestRequest restRequest) {
        restRequest.httpHeader("Content-Type", "text/xml;charset=UTF-8");
    }
}

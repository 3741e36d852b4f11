/*
 * Adjusts each outgoing PPM Pro SOAP request by overriding the request configuration step, which
 * sets the Content-Type HTTP header explicitly.
 */
package com.selvovo.connector.planview.ppmpro.soap;

import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.soap.SoapRequestProcessor;
import com.selvovo.artifacts.soap.SoapSerializer;

public class PpmProRequestProcessor extends SoapRequestProcessor {

    public PpmProRequestProcessor(SoapSerializer serializer) {
        super(serializer);
    }

    @Override
    protected void configureRequest(RestRequest restRequest) {
        restRequest.httpHeader("Content-Type", "");
    }

}

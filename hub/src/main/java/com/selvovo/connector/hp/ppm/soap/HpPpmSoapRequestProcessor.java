package com.selvovo.connector.hp.ppm.soap;

import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.soap.SoapRequestProcessor;
import com.selvovo.artifacts.soap.SoapSerializer;

/**
 * Serializes requests with the given SoapSerializer; only the Content-Type header differs from the
 * base processor.
 */
public class HpPpmSoapRequestProcessor extends SoapRequestProcessor {
	public HpPpmSoapRequestProcessor(SoapSerializer serializer) {
		super(serializer);
	}

	// Sends a plain "text/xml" content type without a charset parameter.
	protected void configureRequest(RestRequest restRequest) {
		// Replaces any Content-Type value set elsewhere, so the header carries only the bare media
		// type.
		restRequest.httpHeader("Content-Type", "text/xml");
	}
}

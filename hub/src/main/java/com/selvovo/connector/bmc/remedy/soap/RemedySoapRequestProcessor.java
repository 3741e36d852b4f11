/*
 * Serializes Remedy SOAP requests with a plain SoapSerializer and sends each request with a
 * Content-Type header declaring UTF-8 XML.
 */
package com.selvovo.connector.bmc.remedy.soap;

import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.soap.SoapRequestProcessor;
import com.selvovo.artifacts.soap.SoapSerializer;

public class RemedySoapRequestProcessor extends SoapRequestProcessor {

	public RemedySoapRequestProcessor() {
		super(new SoapSerializer());
	}

	protected void configureRequest(RestRequest restRequest) {
		restRequest.httpHeader("Content-Type", "text/xml; charset=utf-8");
	}
}

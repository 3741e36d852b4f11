/*
 * Serializes SOAP requests with a new SoapSerializer and sets each request's Content-Type header
 * to XML in UTF-8.
 */
package com.selvovo.connector.microsoft.projectserver.soap;

import com.google.common.net.MediaType;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.soap.SoapRequestProcessor;
import com.selvovo.artifacts.soap.SoapSerializer;

import org.eclipse.jdt.annotation.NonNull;

class ProjectServerSoapRequestProcessor extends SoapRequestProcessor {

	ProjectServerSoapRequestProcessor() {
		super(new SoapSerializer());
	}

	@Override
	protected void configureRequest(@NonNull RestRequest restRequest) {
		restRequest.httpHeader("Content-Type", MediaType.XML_UTF_8.toString());
	}

}

/*
 * Sends request payloads through the parent's XML serializer and sets an XML Content-Type header
 * on each request; the payload argument is not used here.
 */
package com.selvovo.connector.hp.ppm.rest;

import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.rest.xml.XmlSerializer;

import org.eclipse.jdt.annotation.Nullable;

public class HpPpmRestXmlRequestProcessor extends RequestProcessor {

	public HpPpmRestXmlRequestProcessor() {
		super(new XmlSerializer());
	}

	@Override
	public void process(RestRequest restRequest, @Nullable Object requestPayload) {
		restRequest.httpHeader("Content-Type", "application/xml");
	}

}

package com.selvovo.artifacts.soap;

import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestRequest;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Prepares the HTTP request of each SOAP call: subclasses add headers in {@link #configureRequest}, the envelope
 * becomes the body through the {@link SoapSerializer}.
 */
public class SoapRequestProcessor extends RequestProcessor {

	public SoapRequestProcessor(SoapSerializer serializer) {
		super(serializer);
	}

	@Override
	public void process(RestRequest restRequest, @Nullable Object requestPayload) {
		// configureRequest runs before the envelope is serialized into the body, so subclasses see
		// the request before it is sent.
		configureRequest(restRequest);
		super.process(restRequest, requestPayload);
	}

	protected void configureRequest(RestRequest restRequest) {
		// nothing by default
	}
}

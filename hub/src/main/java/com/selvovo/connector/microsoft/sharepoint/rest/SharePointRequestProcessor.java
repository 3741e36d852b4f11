/*
 * Adds verbose OData JSON Accept and Content-Type headers to each outgoing SharePoint request,
 * without touching the payload itself.
 */
package com.selvovo.connector.microsoft.sharepoint.rest;

import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.rest.data.Serializer;

import org.eclipse.jdt.annotation.Nullable;

public class SharePointRequestProcessor extends RequestProcessor {

	public SharePointRequestProcessor(Serializer serializer) {
		super(serializer);
	}

	@Override
	public void process(RestRequest restRequest, @Nullable Object requestPayload) {
		// Both headers are set whether or not a payload is present.
		restRequest.httpHeader("Accept", "application/json;odata=verbose");
		restRequest.httpHeader("Content-Type", "application/json;odata=verbose");
	}
}

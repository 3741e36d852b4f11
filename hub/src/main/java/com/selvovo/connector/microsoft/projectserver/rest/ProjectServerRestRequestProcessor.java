/*
 * Marks every outgoing Project Server REST request as sending and accepting verbose OData JSON, by
 * setting the Accept and Content-Type headers. The payload argument is not touched here.
 */
package com.selvovo.connector.microsoft.projectserver.rest;

import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.rest.data.Serializer;

import org.eclipse.jdt.annotation.Nullable;

public class ProjectServerRestRequestProcessor extends RequestProcessor {

	public ProjectServerRestRequestProcessor(Serializer serializer) {
		super(serializer);
	}

	@Override
	public void process(RestRequest restRequest, @Nullable Object requestPayload) {
		restRequest.httpHeader("Accept", "application/json;odata=verbose");
		restRequest.httpHeader("Content-Type", "application/json;odata=verbose");
	}
}

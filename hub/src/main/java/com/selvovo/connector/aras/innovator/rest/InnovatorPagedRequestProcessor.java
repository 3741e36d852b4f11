/*
 * Adds a Prefer header to the usual Innovator authentication headers, asking the server for at
 * most 50 items per OData page.
 */
package com.selvovo.connector.aras.innovator.rest;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestRequest;

import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;

public class InnovatorPagedRequestProcessor extends InnovatorRequestProcessor {
	private static final String PAGE_SIZE = "50";

	public InnovatorPagedRequestProcessor(ArtifactRepository repository) {
		super(repository);
	}

	@Override
	public void process(RestRequest restRequest, @Nullable Object requestPayload) {
		super.process(restRequest, requestPayload);
		// Runs after the parent's headers are set and yields the header value
		// odata.maxpagesize=50.
		restRequest.httpHeader("Prefer", MessageFormat.format("odata.maxpagesize={0}", PAGE_SIZE));
	}
}

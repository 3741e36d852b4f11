/*
 * Adds the Tracker API token to outgoing requests. When the injected authentication state provider
 * holds state, the token stored under the API token key is sent as the X-TrackerToken header, and
 * then the base request processor handles the request and its payload.
 */
package com.selvovo.connector.pivotal.tracker.rest;

import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.rest.data.Serializer;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.connector.pivotal.tracker.PivotalAuthenticationOperation;

import org.eclipse.jdt.annotation.Nullable;

public class PivotalRequestProcessor extends RequestProcessor {

	private final AuthenticationStateProvider authenticationStateProvider;

	public PivotalRequestProcessor(AuthenticationStateProvider authenticationStateProvider, Serializer serializer) {
		super(serializer);
		this.authenticationStateProvider = authenticationStateProvider;
	}

	@Override
	public void process(RestRequest restRequest, @Nullable Object requestPayload) {
		// Without authentication state no header is added, and the request still goes through the
		// base processing.
		if (authenticationStateProvider.hasAuthenticationState()) {
			String apiToken = authenticationStateProvider.get().get(
					PivotalAuthenticationOperation.API_TOKEN_STATE_KEY);
			restRequest.httpHeader("X-TrackerToken", apiToken);
		}
		super.process(restRequest, requestPayload);
	}
}

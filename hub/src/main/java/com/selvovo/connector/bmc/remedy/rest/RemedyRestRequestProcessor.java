/*
 * Adds the stored Remedy login token to each outgoing REST request as its Authorization header.
 */
package com.selvovo.connector.bmc.remedy.rest;

import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.rest.data.Serializer;
import com.selvovo.artifacts.spi.authentication.AuthenticationState;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.connector.bmc.remedy.repository.RemedyAuthenticationOperation;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestRequestProcessor extends RequestProcessor {

	private final AuthenticationStateProvider authProvider;

	public RemedyRestRequestProcessor(AuthenticationStateProvider authProvider, Serializer serializer) {
		super(serializer);
		this.authProvider = authProvider;
	}

	@Override
	public void process(RestRequest restRequest, @Nullable Object requestPayload) {
		// When no authentication state exists yet, the request is left without an Authorization
		// header.
		if (authProvider.hasAuthenticationState()) {
			AuthenticationState authState = authProvider.get();
			// The value is the full "AR-JWT <token>" string built by
			// RemedyAuthenticationOperation.
			restRequest.httpHeader("Authorization", authState.get(RemedyAuthenticationOperation.AUTH_TOKEN));
		}
	}
}

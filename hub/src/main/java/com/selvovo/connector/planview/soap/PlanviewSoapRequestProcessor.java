/*
 * Prepares each outgoing SOAP request with a text/xml content type. When a session exists, it also
 * adds a Cookie header carrying the login certificate from the shared authentication state.
 * Serialization is handled by the SoapSerializer passed to the superclass.
 */
package com.selvovo.connector.planview.soap;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.soap.SoapRequestProcessor;
import com.selvovo.artifacts.soap.SoapSerializer;
import com.selvovo.artifacts.spi.authentication.AuthenticationState;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.connector.planview.PlanviewAuthenticationOperation;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class PlanviewSoapRequestProcessor extends SoapRequestProcessor {

	/**
	 * The field is marked nullable even though the constructor stores the argument as given.
	 * Presence is enforced by checkNotNull on each request, not at construction.
	 */
	@Nullable
	private final AuthenticationStateProvider authenticationStateProvider;

	public PlanviewSoapRequestProcessor(AuthenticationStateProvider authStateProvider) {
		super(new SoapSerializer());
		this.authenticationStateProvider = authStateProvider;
	}

	protected void configureRequest(@NonNull RestRequest restRequest) {
		configureLoginCertHeader(restRequest);
		restRequest.httpHeader("Content-Type", "text/xml");
	}

	private void configureLoginCertHeader(RestRequest request) {
		configureHeaderFromAuthenticationState(Preconditions.checkNotNull(authenticationStateProvider), request);
	}

	private static void configureHeaderFromAuthenticationState(AuthenticationStateProvider provider,
			RestRequest request) {
		// Without authentication state, no Cookie header is added and the request is sent without
		// a login certificate.
		if (provider.hasAuthenticationState()) {
			AuthenticationState state = provider.get();
			// The header is set directly from the stored state value, so the session depends only
			// on what the authentication state holds under COOKIE_AUTH_STATE_KEY.
			request.httpHeader("Cookie",
					"LoginCert=" + state.get(PlanviewAuthenticationOperation.COOKIE_AUTH_STATE_KEY));
		}
	}

}

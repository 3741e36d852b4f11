/*
 * Supplies a request header from the state that the preauthentication step stored, reading it from
 * the injected provider each time.
 */
package com.selvovo.connector.bmc.remedy.rest.authentication;

import com.selvovo.artifacts.rest.RestCallInterceptor;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;

import javax.inject.Inject;

/**
 * Adds the X-Requested-By header to each request.
 */
public class RemedySingleSignOnPreAuthenticationInterceptor extends RestCallInterceptor {

	@Inject
	private AuthenticationStateProvider authProvider;

	@Override
	public void interceptRequest(RestRequest request) {
		request.httpHeader("X-Requested-By", getRequestedBy());
	}

	private String getRequestedBy() {
		// Reads the value that RemedySingleSignOnPerformPreAuthentication stores during
		// authenticate, so authentication must run first.
		return authProvider.get().get(RemedySingleSignOnPerformPreAuthentication.REMEDY_SSO_OAUTH_2_REQUESTED_BY);
	}
}

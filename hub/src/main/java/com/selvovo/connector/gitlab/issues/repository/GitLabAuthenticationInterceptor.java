/*
 * Adds the token stored by GitLabAuthentication to every outgoing REST request as a PRIVATE-TOKEN
 * header.
 */
package com.selvovo.connector.gitlab.issues.repository;

import com.selvovo.artifacts.rest.RestCallInterceptor;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;

import javax.inject.Inject;

public class GitLabAuthenticationInterceptor extends RestCallInterceptor {
	@Inject
	private AuthenticationStateProvider stateProvider;

	@Override
	public void interceptRequest(RestRequest request) {
		// Authentication must already have stored TOKEN_KEY for this header to carry a value.
		request.httpHeader("PRIVATE-TOKEN", token());
	}

	protected String token() {
		return stateProvider.get().get(GitLabAuthentication.TOKEN_KEY);
	}
}

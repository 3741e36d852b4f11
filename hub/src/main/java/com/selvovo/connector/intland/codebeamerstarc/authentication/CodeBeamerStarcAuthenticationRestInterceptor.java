/*
 * Adds the session id stored by the authentication step to each outgoing request as the
 * STARC_SESSION header, so it relies on authenticate having first put that value into the shared
 * authentication state.
 */
package com.selvovo.connector.intland.codebeamerstarc.authentication;

import com.selvovo.artifacts.rest.RestCallInterceptor;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;

import javax.inject.Inject;

public class CodeBeamerStarcAuthenticationRestInterceptor extends RestCallInterceptor {

	@Inject
	private AuthenticationStateProvider stateProvider;

	@Override
	public void interceptRequest(RestRequest request) {
		String sessionId = stateProvider.get().get(CodeBeamerStarcPerformAuthentication.SESSION_ID);
		request.httpHeader("STARC_SESSION", sessionId);
	}

}

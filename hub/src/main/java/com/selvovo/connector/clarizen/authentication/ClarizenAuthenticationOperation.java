/*
 * Logs in to the Clarizen API with the username and password held by the artifact repository, then
 * keeps the returned session id as authentication state. The login body is posted to
 * /authentication/login through the injected RestClient. The session id is stored under
 * ClarizenAuthenticationStateKeys.SESSION_ID, so later calls can read it back by that key.
 */
package com.selvovo.connector.clarizen.authentication;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.authentication.AuthenticationOperation;
import com.selvovo.connector.clarizen.model.ClarizenSessionRequest;
import com.selvovo.connector.clarizen.model.ClarizenSessionResponse;

import javax.inject.Inject;

public class ClarizenAuthenticationOperation extends AuthenticationOperation {

	@Inject
	private ArtifactRepository repository;

	@Inject
	private RestClient client;

	@Override
	@Blocking
	protected void authenticate() {

		// First, authenticate through the Clarizen API.
		String loginUri = "/authentication/login";
		ClarizenSessionRequest sessionRequest = new ClarizenSessionRequest(repository.getUsername(),
				repository.getPassword());
		ClarizenSessionResponse response = client.doPost(loginUri, ClarizenSessionResponse.class, sessionRequest);

		// Second, remember the session id returned to use subsequent calls
		addAuthenticationState(ClarizenAuthenticationStateKeys.SESSION_ID, response.getSessionId());
	}

}

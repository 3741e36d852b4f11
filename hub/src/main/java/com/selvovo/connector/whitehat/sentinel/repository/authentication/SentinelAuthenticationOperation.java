package com.selvovo.connector.whitehat.sentinel.repository.authentication;

import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.authentication.AuthenticationOperation;

import javax.inject.Inject;

/**
 * The API key goes with every request (see the API key authenticator), so authenticating is checking that the
 * server accepts it, with a light request.
 */
public class SentinelAuthenticationOperation extends AuthenticationOperation {

	@Inject
	private RestClient client;

	@Override
	protected void authenticate() throws AuthenticationFailedException {
		// This is the same light request as repository validation; the response body is not read.
		client.createGet("/site").execute(Void.class);
	}
}

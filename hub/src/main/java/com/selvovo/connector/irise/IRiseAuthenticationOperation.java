/*
 * Checks iRise credentials by sending a project listing through the injected REST client. The
 * projects returned are thrown away, so only whether the request succeeds matters.
 */
package com.selvovo.connector.irise;

import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.authentication.AuthenticationOperation;

import javax.inject.Inject;

public class IRiseAuthenticationOperation extends AuthenticationOperation {

	@Inject
	private RestClient client;

	@Override
	protected void authenticate() throws AuthenticationFailedException {
		IRiseClient connectorClient = new IRiseClient(client);
		// this is just to test authentication.
		connectorClient.getProjects();
	}

}

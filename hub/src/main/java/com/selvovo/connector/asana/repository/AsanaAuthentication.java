/*
 * Supplies the authentication step that the token authenticator binds. It checks nothing itself,
 * because the interceptor bound with it adds the token to each request.
 */
package com.selvovo.connector.asana.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.authentication.spi.PerformAuthentication;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;

public class AsanaAuthentication extends PerformAuthentication {

	@Override
	protected void authenticate(ArtifactRepository repository) throws AuthenticationFailedException {
		// no-op: nothing to do here.
	}

}

/*
 * Authentication step for API key login; its method body is empty, so it never throws and lets
 * every repository through.
 */
package com.selvovo.connector.aha.authentication;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.authentication.spi.PerformAuthentication;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;

public class AhaApiKeyPerformAuthentication extends PerformAuthentication {

	@Override
	protected void authenticate(ArtifactRepository repository) throws AuthenticationFailedException {
		// No check is performed here
	}
}

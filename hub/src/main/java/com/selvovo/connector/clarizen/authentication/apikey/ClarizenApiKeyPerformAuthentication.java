/*
 * Supplies an authentication step with an empty body; with API keys, the key is instead sent on
 * each request by ClarizenApiTokenAuthenticationRestCallInterceptor.
 */
package com.selvovo.connector.clarizen.authentication.apikey;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.authentication.spi.PerformAuthentication;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;

public class ClarizenApiKeyPerformAuthentication extends PerformAuthentication {
	@Override
	protected void authenticate(ArtifactRepository repository) throws AuthenticationFailedException {
		// nothing to do
	}

}

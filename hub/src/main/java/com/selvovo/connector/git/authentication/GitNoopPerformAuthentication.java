/*
 * Gives the git authenticators an authentication step that does nothing, so credentials are only
 * exercised when a git command contacts the remote.
 */
package com.selvovo.connector.git.authentication;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.authentication.spi.PerformAuthentication;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;

/**
 * A noop {@link PerformAuthentication} for git
 */
public class GitNoopPerformAuthentication extends PerformAuthentication {
	@Override
	protected void authenticate(ArtifactRepository repository) throws AuthenticationFailedException {
	}
}

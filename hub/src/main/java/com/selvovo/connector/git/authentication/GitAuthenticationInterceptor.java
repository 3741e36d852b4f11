package com.selvovo.connector.git.authentication;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.authentication.AuthenticationInterceptor;
import com.selvovo.artifacts.authentication.AuthenticationInterceptorContext;
import com.selvovo.artifacts.authentication.Authenticator;

import org.eclipse.jgit.api.TransportCommand;

/**
 * Git extension to {@link AuthenticationInterceptor}. Adds method
 * {@link #configure(ArtifactRepository, TransportCommand)} to configure implementation specific features in the
 * {@link TransportCommand}
 */
public interface GitAuthenticationInterceptor extends AuthenticationInterceptor {

	/**
	 * Configures the given {@link TransportCommand} based on the settings of the given {@link ArtifactRepository}
	 */
	void configure(ArtifactRepository repository, TransportCommand<?, ?> command);

	/**
	 * Adapts the repository's {@link AuthenticationInterceptor} to a {@link GitAuthenticationInterceptor}
	 */
	static GitAuthenticationInterceptor adaptFrom(ArtifactConnector connector,
			AuthenticationInterceptorContext interceptionContext) {
		// The interceptor is looked up by the authenticator id stored on the repository, so the id
		// must match one the connector has registered.
		final ArtifactRepository repository = interceptionContext.getArtifactRepository();
		String authenticatorId = repository.getAuthenticationSettings().getAuthenticatorId();
		Authenticator authenticator = connector.getAuthenticatorById(authenticatorId);
		AuthenticationInterceptor interceptor = authenticator.getInterceptor(interceptionContext);
		// The null check runs before the cast, so a missing interceptor fails as a null error; an
		// interceptor that is not a Git one fails the cast instead.
		return (GitAuthenticationInterceptor) Preconditions.checkNotNull(interceptor);
	}
}

/*
 * Registers the username/password authenticator, binding its schema, the no-op authentication
 * step, and the interceptor that sets a GitCredentialsProvider on each command.
 */
package com.selvovo.connector.git.authentication;

import com.selvovo.artifacts.authentication.spi.AbstractAuthenticator;
import com.selvovo.artifacts.authentication.spi.AuthenticatorOperationBinder;

/**
 * Wires together {@link GitUsernamePasswordAuthenticationSchema} and
 * {@link GitUsernamePasswordAuthenticationInterceptor} to support authenticating with git using username/password.
 */
public class GitUsernamePasswordAuthenticator extends AbstractAuthenticator {
	/**
	 * GitConnectionValidator checks for this exact ID to decide whether to reject plain http
	 * locations. Changing it changes which repositories get that check.
	 */
	public static final String ID = "com.selvovo.connector.git.authenticator.usernamepassword";

	protected GitUsernamePasswordAuthenticator() {
		super(ID, "Username/Password");
	}

	@Override
	protected void bindAuthentication(AuthenticatorOperationBinder binder) {
		binder.bindAuthenticationSchemaTo(GitUsernamePasswordAuthenticationSchema.class);
		binder.bindAuthenticationTo(GitNoopPerformAuthentication.class);
		binder.bindInterceptorTo(GitUsernamePasswordAuthenticationInterceptor.class);
	}
}

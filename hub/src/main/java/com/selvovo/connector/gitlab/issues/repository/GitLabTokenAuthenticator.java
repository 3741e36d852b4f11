/*
 * Registers a token authenticator under a fixed id and display name. It binds the three pieces the
 * authenticator needs: the schema that declares the token field, the operation that stores the
 * token, and the interceptor that sends it.
 */
package com.selvovo.connector.gitlab.issues.repository;

import com.selvovo.artifacts.authentication.spi.AbstractAuthenticator;
import com.selvovo.artifacts.authentication.spi.AuthenticatorOperationBinder;

public class GitLabTokenAuthenticator extends AbstractAuthenticator {
	protected GitLabTokenAuthenticator() {
		super("com.selvovo.connector.gitlab.issues.authenticator.token", "Token Authenticator");
	}

	@Override
	protected void bindAuthentication(AuthenticatorOperationBinder binder) {
		binder.bindAuthenticationSchemaTo(GitLabAuthenticationSchema.class);
		binder.bindAuthenticationTo(GitLabAuthentication.class);
		binder.bindInterceptorTo(GitLabAuthenticationInterceptor.class);
	}
}

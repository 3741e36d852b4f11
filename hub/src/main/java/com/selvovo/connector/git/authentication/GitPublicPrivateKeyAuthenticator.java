/*
 * Registers the SSH key authenticator under ID with its display name. It binds the key schema, the
 * no-op authentication step, and the interceptor that installs GitPublicPrivateKeySessionFactory
 * on each transport.
 */
package com.selvovo.connector.git.authentication;

import com.selvovo.artifacts.authentication.spi.AbstractAuthenticator;
import com.selvovo.artifacts.authentication.spi.AuthenticatorOperationBinder;

/**
 * Wires together {@link GitPublicPrivateKeyAuthenticationSchema}, {@link GitNoopPerformAuthentication} and
 * {@link GitPublicPrivateKeyAuthenticationInterceptor} to support authenticating with git using public/private keys.
 */
public class GitPublicPrivateKeyAuthenticator extends AbstractAuthenticator {
	/**
	 * GitConnectionValidator compares authenticator IDs only with the username/password ID, so
	 * repositories using this ID skip the http scheme check.
	 */
	public static final String ID = "com.selvovo.connector.git.authenticator.publicprivatekey";

	protected GitPublicPrivateKeyAuthenticator() {
		super(ID, "SSH Public/Private Key");
	}

	@Override
	protected void bindAuthentication(AuthenticatorOperationBinder binder) {
		binder.bindAuthenticationSchemaTo(GitPublicPrivateKeyAuthenticationSchema.class);
		binder.bindAuthenticationTo(GitNoopPerformAuthentication.class);
		binder.bindInterceptorTo(GitPublicPrivateKeyAuthenticationInterceptor.class);
	}
}

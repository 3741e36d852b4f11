/*
 * Registers the personal access token authenticator under a fixed identifier and label. It binds
 * the schema, the authentication step and the request interceptor that together make up token
 * authentication.
 */
package com.selvovo.connector.asana.repository;

import com.selvovo.artifacts.authentication.spi.AbstractAuthenticator;
import com.selvovo.artifacts.authentication.spi.AuthenticatorOperationBinder;

public class AsanaTokenAuthenticator extends AbstractAuthenticator {

	protected AsanaTokenAuthenticator() {
		super("com.selvovo.connector.asana.authenticator.token", "Personal Access Token Authenticator");
	}

	@Override
	protected void bindAuthentication(AuthenticatorOperationBinder binder) {
		binder.bindAuthenticationSchemaTo(AsanaAuthenticationSchema.class);
		binder.bindAuthenticationTo(AsanaAuthentication.class);
		binder.bindInterceptorTo(AsanaAuthenticationInterceptor.class);
	}

}

/*
 * Registers an authenticator that pairs the API key schema with its authentication step under a
 * fixed identifier.
 */
package com.selvovo.connector.aha.authentication;

import com.selvovo.artifacts.authentication.spi.AbstractAuthenticator;
import com.selvovo.artifacts.authentication.spi.AuthenticatorOperationBinder;

/**
 * Authenticator which uses an API key.
 */
public class AhaApiKeyAuthenticator extends AbstractAuthenticator {

	/**
	 * Fixed ID passed to the base class together with the display name.
	 */
	public static final String API_KEY_AUTHENTICATOR_ID = "com.selvovo.connector.aha.api.key";

	protected AhaApiKeyAuthenticator() {
		super(API_KEY_AUTHENTICATOR_ID, "API Key");
	}

	@Override
	protected void bindAuthentication(AuthenticatorOperationBinder binder) {
		binder.bindAuthenticationSchemaTo(AhaApiKeyAuthenticationSchema.class);
		binder.bindAuthenticationTo(AhaApiKeyPerformAuthentication.class);
	}

}

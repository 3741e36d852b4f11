/*
 * Registers the API key authenticator under a fixed id and the label API Key, binding its settings
 * schema, its authentication step and a request interceptor.
 */
package com.selvovo.connector.clarizen.authentication.apikey;

import com.selvovo.artifacts.authentication.spi.AbstractAuthenticator;
import com.selvovo.artifacts.authentication.spi.AuthenticatorOperationBinder;

public class ClarizenApiKeyAuthenticator extends AbstractAuthenticator {

	public static final String API_KEY_AUTHENTICATOR_ID = "com.selvovo.connector.clarizen.api.key";

	protected ClarizenApiKeyAuthenticator() {
		super(API_KEY_AUTHENTICATOR_ID, "API Key");
	}

	@Override
	protected void bindAuthentication(AuthenticatorOperationBinder binder) {
		binder.bindAuthenticationSchemaTo(ClarizenApiKeyAuthenticationSchema.class);
		binder.bindAuthenticationTo(ClarizenApiKeyPerformAuthentication.class);

		// The bound authentication step does nothing, so the key reaches Clarizen only through
		// this interceptor's header.
		binder.bindInterceptorTo(ClarizenApiTokenAuthenticationRestCallInterceptor.class);
	}

}

/*
 * Registers the API key authenticator under a fixed identifier and display name. It binds the
 * schema that defines the setting, the step that stores it in state, and the interceptor that puts
 * it on each request.
 */
package com.selvovo.connector.whitehat.sentinel.repository.authentication.apikey;

import com.selvovo.artifacts.authentication.spi.AbstractAuthenticator;
import com.selvovo.artifacts.authentication.spi.AuthenticatorOperationBinder;

public class SentinelApiKeyAuthenticator extends AbstractAuthenticator {

	public SentinelApiKeyAuthenticator() {
		super("com.selvovo.connector.whitehat.sentinel.authenticator.key", "API Key Authenticator");
	}

	@Override
	protected void bindAuthentication(AuthenticatorOperationBinder binder) {
		binder.bindAuthenticationSchemaTo(SentinelApiKeyAuthenticationSchema.class);
		binder.bindAuthenticationTo(SentinelApiKeyAuthentication.class);
		binder.bindInterceptorTo(SentinelApiKeyAuthenticationInterceptor.class);
	}
}

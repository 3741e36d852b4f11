/*
 * Sets up API key authentication for Bugzilla under a fixed identifier and display label. It binds
 * a schema that declares the key field, a step that stores the configured key as authentication
 * state, and an interceptor that adds that key to each REST request URI.
 */
package com.selvovo.connector.mozilla.bugzilla.repository.authentication;

import com.selvovo.artifacts.authentication.spi.AbstractAuthenticator;
import com.selvovo.artifacts.authentication.spi.AuthenticatorOperationBinder;

/**
 * Holds all of the configuration needed to perform authentication with Bugzilla using an API Key.
 * 
 */
public class BugzillaApiKeyAuthenticator extends AbstractAuthenticator {

	protected BugzillaApiKeyAuthenticator() {
		super("com.selvovo.connector.mozilla.bugzilla.authenticator.key", "API Key Authenticator");
	}

	@Override
	protected void bindAuthentication(AuthenticatorOperationBinder step) {
		step.bindAuthenticationSchemaTo(BugzillaAuthenticationSchema.class);
		step.bindAuthenticationTo(BugzillaAuthentication.class);
		step.bindInterceptorTo(BugzillaAuthenticationInterceptor.class);
	}
}

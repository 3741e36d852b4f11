/*
 * Registers the Jira Align API-token authentication method under a fixed identifier and display
 * label, wiring its field schema, authentication step and request interceptor together.
 */
package com.selvovo.connector.atlassian.jiraalign.repository;

import com.selvovo.artifacts.authentication.spi.AbstractAuthenticator;
import com.selvovo.artifacts.authentication.spi.AuthenticatorOperationBinder;

import org.eclipse.jdt.annotation.NonNull;

public class JiraAlignApiTokenAuthenticator extends AbstractAuthenticator {

	public JiraAlignApiTokenAuthenticator() {
		super("com.selvovo.connector.atlassian.jiraalign.authenticator.api.key", "API Token");
	}

	@Override
	protected void bindAuthentication(@NonNull AuthenticatorOperationBinder binder) {
		// The interceptor needs the schema bound here, because it reads the token through this
		// schema's field.
		binder.bindAuthenticationSchemaTo(JiraAlignApiKeyAuthenticationSchema.class);
		binder.bindAuthenticationTo(JiraAlignApiKeyPerformAuthentication.class);
		binder.bindInterceptorTo(JiraAlignApiTokenAuthenticationRestInterceptor.class);
	}

}

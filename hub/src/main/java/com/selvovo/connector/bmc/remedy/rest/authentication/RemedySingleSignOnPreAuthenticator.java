/*
 * Registers the Remedy SSO preauthentication by binding the settings schema, the step that fetches
 * the token and the interceptor that adds the requested-by header.
 */
package com.selvovo.connector.bmc.remedy.rest.authentication;

import com.selvovo.artifacts.authentication.spi.AbstractAuthenticator;
import com.selvovo.artifacts.authentication.spi.AuthenticatorOperationBinder;

public class RemedySingleSignOnPreAuthenticator extends AbstractAuthenticator {

	/**
	 * Equals this class's fully qualified name.
	 */
	public static final String REMEDY_SSO_PREAUTHENTICATOR_ID = "com.selvovo.connector.bmc.remedy.rest.authentication.RemedySingleSignOnPreAuthenticator";

	protected RemedySingleSignOnPreAuthenticator() {
		super(REMEDY_SSO_PREAUTHENTICATOR_ID, "Remedy Single Sign-On Preauthentication");
	}

	@Override
	protected void bindAuthentication(AuthenticatorOperationBinder binder) {
		binder.bindAuthenticationSchemaTo(RemedySingleSignOnPreAuthenticatorSchema.class);
		binder.bindAuthenticationTo(RemedySingleSignOnPerformPreAuthentication.class);
		binder.bindInterceptorTo(RemedySingleSignOnPreAuthenticationInterceptor.class);
	}

	/**
	 * Whether preauthentication is enabled through the {@code remedy.sso.preauth} system property.
	 */
	public static boolean isEnabled() {
		// Boolean.valueOf is true only for "true" in any letter case, and an unset property yields
		// false.
		return Boolean.valueOf(System.getProperty("remedy.sso.preauth"));
	}

}

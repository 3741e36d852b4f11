/*
 * Registers the X.509 authenticator under a fixed identifier and display name, and binds its
 * settings schema, an authentication step that checks nothing, and the provider that supplies the
 * certificate.
 */
package com.selvovo.authenticator.x509;

import com.selvovo.artifacts.authentication.spi.AbstractAuthenticator;
import com.selvovo.artifacts.authentication.spi.AuthenticatorOperationBinder;

public class X509Authenticator extends AbstractAuthenticator {
	static final String ID = "com.selvovo.authenticator.x509";

	public X509Authenticator() {
		super(ID, "X.509 Certificate");
	}

	@Override
	protected void bindAuthentication(AuthenticatorOperationBinder binder) {
		binder.bindAuthenticationSchemaTo(X509AuthenticationSchema.class);
		binder.bindAuthenticationTo(X509PerformAuthentication.class);
		binder.bindInterceptorTo(X509AuthenticationProvider.class);
	}
}

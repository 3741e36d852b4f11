/*
 * Registers the authentication parts with the framework: the settings schema, the step that logs
 * in and stores the session id, and the interceptor that attaches that id to later requests.
 */
package com.selvovo.connector.intland.codebeamerstarc.authentication;

import com.selvovo.artifacts.authentication.spi.AbstractAuthenticator;
import com.selvovo.artifacts.authentication.spi.AuthenticatorOperationBinder;

import org.eclipse.jdt.annotation.NonNull;

public class CodeBeamerStarcAuthenticator extends AbstractAuthenticator {

	public CodeBeamerStarcAuthenticator() {
		// The first argument is the identifier for this authenticator; the second is its display
		// name.
		super("com.selvovo.connector.intland.codebeamerstarc.authentication", "Mercedes-Benz Defect and Test Management for EE Authentication");
	}

	@Override
	protected void bindAuthentication(@NonNull AuthenticatorOperationBinder binder) {
		binder.bindAuthenticationSchemaTo(CodeBeamerStarcAuthenticationSchema.class);
		binder.bindAuthenticationTo(CodeBeamerStarcPerformAuthentication.class);
		binder.bindInterceptorTo(CodeBeamerStarcAuthenticationRestInterceptor.class);
	}

}

/*
 * Builds the token authenticator by binding its settings schema, its authentication step and its
 * request interceptor, so the key and token pass from settings into state and then into each
 * request header.
 */
package com.selvovo.connector.trello.authentication;

import com.selvovo.artifacts.authentication.spi.AbstractAuthenticator;
import com.selvovo.artifacts.authentication.spi.AuthenticatorOperationBinder;

public class TrelloTokenAuthenticator extends AbstractAuthenticator {

    protected TrelloTokenAuthenticator() {
        super("com.selvovo.connector.trello.authenticator.token", "Token Authenticator");
    }

    @Override
    protected void bindAuthentication(AuthenticatorOperationBinder binder) {
        binder.bindAuthenticationSchemaTo(TrelloAuthenticationSchema.class);
        binder.bindAuthenticationTo(TrelloAuthentication.class);
        binder.bindInterceptorTo(TrelloAuthenticationInterceptor.class);
    }
}

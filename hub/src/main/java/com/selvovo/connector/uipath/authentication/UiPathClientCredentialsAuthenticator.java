/*
 * Registers the client-credentials authenticator and wires together its three parts: the schema
 * that collects the client id and secret, the step that fetches a bearer token, and the
 * interceptor that attaches that token to outgoing REST requests.
 */
package com.selvovo.connector.uipath.authentication;

import com.selvovo.artifacts.authentication.spi.AbstractAuthenticator;
import com.selvovo.artifacts.authentication.spi.AuthenticatorOperationBinder;

public class UiPathClientCredentialsAuthenticator extends AbstractAuthenticator {
/**
 * Passed to the base constructor along with the display label.
 */
public static final String CLIENT_CREDENTIALS_AUTHENTICATOR_ID = "com.selvovo.connector.uipath.authenticator.client.credentials";

protected UiPathClientCredentialsAuthenticator() {
    super(CLIENT_CREDENTIALS_AUTHENTICATOR_ID, "Client Credentials Grant OAuth 2.0");
}

@Override
protected void bindAuthentication(AuthenticatorOperationBinder binder) {
    binder.bindAuthenticationSchemaTo(UiPathClientCredentialsAuthenticationSchema.class);
    binder.bindAuthenticationTo(UiPathClientCredentialsPerformAuthentication.class);
    binder.bindInterceptorTo(UiPathClientCredentialsInterceptor.class);
}
}

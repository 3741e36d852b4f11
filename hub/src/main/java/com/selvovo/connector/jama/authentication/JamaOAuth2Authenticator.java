/*
 * Registers an authenticator labelled "OAuth 2.0" under a fixed id and ties it to the credential
 * schema and to the class that fetches the access token.
 */
package com.selvovo.connector.jama.authentication;

import com.selvovo.artifacts.authentication.spi.AbstractAuthenticator;
import com.selvovo.artifacts.authentication.spi.AuthenticatorOperationBinder;

public class JamaOAuth2Authenticator extends AbstractAuthenticator {
    public static final String AUTHENTICATOR_ID = "com.selvovo.connector.jama.authenticator.oauth2";

    protected JamaOAuth2Authenticator() {
        super(AUTHENTICATOR_ID, "OAuth 2.0");
    }
  
    @Override
    protected void bindAuthentication(AuthenticatorOperationBinder binder) {
        binder.bindAuthenticationSchemaTo(JamaOAuth2AuthenticationSchema.class);
        // The schema supplies the credential fields, and the bound class runs the token request
        // that uses them.
        binder.bindAuthenticationTo(JamaOAuth2PerformAuthentication.class);      
    }

}

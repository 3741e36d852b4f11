/*
 * Registers the OpenID Connect authenticator under a fixed identifier and binds its settings
 * schema, the token-fetching step and the interceptor that attaches the token to requests.
 */
package com.selvovo.connector.openid.authentication;

import com.selvovo.artifacts.authentication.spi.AbstractAuthenticator;
import com.selvovo.artifacts.authentication.spi.AuthenticatorOperationBinder;

public class OpenIdCustomAuthenticator extends AbstractAuthenticator {

    protected OpenIdCustomAuthenticator() {
        super("com.selvovo.connector.authenticator.customOpenID",
                "OpenID Connect Authentication");
    }

    @Override
    protected void bindAuthentication(AuthenticatorOperationBinder binder) {
        binder.bindAuthenticationSchemaTo(OpenIdCustomAuthenticationSchema.class);
        binder.bindAuthenticationTo(OpenIdCustomPerformAuthentication.class);
        binder.bindInterceptorTo(OpenIdCustomAuthenticationInterceptor.class);
    }

    /**
     * True only when the system property equals "true" ignoring case; an unset property or any
     * other value gives false.
     */
    public static boolean isEnabled() {
        return Boolean.valueOf(System.getProperty("com.selvovo.connector.authenticator.customOpenID.enabled"));
    }
}

package com.selvovo.authenticator.cookie.script;

import com.selvovo.artifacts.authentication.spi.AbstractAuthenticator;
import com.selvovo.artifacts.authentication.spi.AuthenticatorOperationBinder;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateKey;

public class CookieScriptAuthenticator extends AbstractAuthenticator {

    /**
     * Cookies state key.
     */
    public static final AuthenticationStateKey<String> COOKIES_KEY = AuthenticationStateKey.createStringKey("cookie.script.cookies");

    /**
     * Identifier passed to the base class.
     */
    static final String ID = "com.selvovo.authenticator.cookie.script";

    protected CookieScriptAuthenticator() {
        super(ID, "Script (HTTP cookies)");
    }

    @Override
    protected void bindAuthentication(AuthenticatorOperationBinder binder) {
        // These bindings connect schema, authentication step and request interceptor. The
        // interceptor reads state stored under COOKIES_KEY by the authentication step.
        binder.bindAuthenticationSchemaTo(CookieScriptAuthenticationSchema.class);
        binder.bindAuthenticationTo(CookieScriptPerformAuthentication.class);
        binder.bindInterceptorTo(CookieScriptInterceptor.class);
    }
}

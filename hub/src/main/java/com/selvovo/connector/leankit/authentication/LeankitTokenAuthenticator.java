/*
 * Registers a token authenticator under a fixed ID and display name. The binder ties together the
 * token schema, the header-adding interceptor and an authentication step that does nothing.
 * Credentials are applied to each request by the interceptor rather than checked in a separate
 * login step.
 */
package com.selvovo.connector.leankit.authentication;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.authentication.spi.AbstractAuthenticator;
import com.selvovo.artifacts.authentication.spi.AuthenticatorOperationBinder;
import com.selvovo.artifacts.authentication.spi.PerformAuthentication;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;

public class LeankitTokenAuthenticator extends AbstractAuthenticator {

    public static final String AUTHENTICATOR_ID = "com.selvovo.connector.leankit.authenticator.token";

    /**
     * Empty authentication step bound as the authenticator's operation, so authenticating performs
     * no network call and cannot fail here.
     */
    private static final class NoOpAuthentication extends PerformAuthentication {

        @Override
        protected void authenticate(ArtifactRepository repository) throws AuthenticationFailedException {
            // no-op: we just set the token on our requests
        }

    }

    public LeankitTokenAuthenticator() {
        super(AUTHENTICATOR_ID, "API Token Authentication");
    }

    @Override
    protected void bindAuthentication(AuthenticatorOperationBinder binder) {
        // schema
        binder.bindAuthenticationSchemaTo(LeankitTokenAuthenticationSchema.class);

        // interceptor
        binder.bindInterceptorTo(LeankitTokenAuthenticationInterceptor.class);

        // operations
        binder.bindAuthenticationTo(NoOpAuthentication.class);
    }

}

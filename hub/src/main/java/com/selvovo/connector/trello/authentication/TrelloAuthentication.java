package com.selvovo.connector.trello.authentication;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.authentication.spi.PerformAuthentication;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateKey;

/**
 * Provide the state associated with an authentication using the Trello token
 * authenticator.
 */
public class TrelloAuthentication extends PerformAuthentication {

    /**
     * Expose the unencoded API key for use by
     * {@link TrelloAuthenticationInterceptor}.
     */
    public static final AuthenticationStateKey<String> API_KEY_STATE_KEY = AuthenticationStateKey
            .createStringKey(TrelloAuthenticationSchema.API_KEY.getIdentity());

    /**
     * Expose the unencoded token for use by
     * {@link TrelloAuthenticationInterceptor}.
     */
    public static final AuthenticationStateKey<String> TOKEN_STATE_KEY = AuthenticationStateKey
            .createStringKey(TrelloAuthenticationSchema.TOKEN.getIdentity());

    /**
     * Stores the raw key and token as authentication state; encoding happens later in the
     * interceptor.
     */
    @Override
    protected void authenticate(ArtifactRepository repository) throws AuthenticationFailedException {
        addAuthenticationState(API_KEY_STATE_KEY, apiKey(repository));
        addAuthenticationState(TOKEN_STATE_KEY, token(repository));
    }

    /**
     * Reads the required API key; the checked read fails if the attribute is absent.
     */
    protected String apiKey(ArtifactRepository repository) {
        return repository.getAuthenticationSettings().getAttributeChecked(TrelloAuthenticationSchema.API_KEY);
    }

    /**
     * Reads the required token; the checked read fails if the attribute is absent.
     */
    protected String token(ArtifactRepository repository) {
        return repository.getAuthenticationSettings().getAttributeChecked(TrelloAuthenticationSchema.TOKEN);
    }
}

/*
 * Authenticates against Pivotal Tracker by requesting the "/me" resource through the injected REST
 * client. The API token from the response is stored as authentication state under a string key,
 * and a missing token fails authentication.
 */
package com.selvovo.connector.pivotal.tracker;

import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.authentication.AuthenticationOperation;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateKey;
import com.selvovo.connector.pivotal.tracker.model.MeResponse;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class PivotalAuthenticationOperation extends AuthenticationOperation {

    @Inject
    private RestClient client;

    public static final AuthenticationStateKey<String> API_TOKEN_STATE_KEY = AuthenticationStateKey
            .createStringKey("api-token");

    @Override
    protected void authenticate() throws AuthenticationFailedException {
        String apiToken = login(client);
        if (apiToken == null) {
            throw new AuthenticationFailedException();
        }
        addAuthenticationState(API_TOKEN_STATE_KEY, apiToken);

    }

    /**
     * Static, so other code can obtain the token with any client. It returns null when the
     * response carries no API token.
     */
    public static @Nullable
    String login(RestClient client) {
        return client.doGet("/me", MeResponse.class).getApiToken();
    }

}

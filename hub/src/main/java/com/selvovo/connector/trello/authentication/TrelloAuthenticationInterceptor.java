/*
 * Adds an OAuth-style Authorization header to each outgoing REST request. The header is built from
 * the API key and token that TrelloAuthentication stores in the authentication state, and each
 * value is URL-encoded as UTF-8 first.
 */
package com.selvovo.connector.trello.authentication;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestCallInterceptor;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;

import javax.inject.Inject;

/**
 * Authentication interceptor for tokens
 */
public class TrelloAuthenticationInterceptor extends RestCallInterceptor {

    /**
     * Injected source of the state that holds the key and token.
     */
    @Inject
    private AuthenticationStateProvider stateProvider;

    @Override
    public void interceptRequest(RestRequest request) {
        // Example: key abc and token x+y give OAuth oauth_consumer_key="abc", oauth_token="x%2By".
        request.httpHeader("Authorization", MessageFormat.format("OAuth oauth_consumer_key=\"{0}\", oauth_token=\"{1}\"",
                apiKey(), token()));
    }

    protected String apiKey() {
        String unencodedApiKey = stateProvider.get().get(TrelloAuthentication.API_KEY_STATE_KEY);
        try {
            return URLEncoder.encode(unencodedApiKey, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available via StandardCharsets, so this only satisfies the checked
            // exception.
            throw new ConnectorException("The named encoding, UTF-8, is not supported", e);
        }
    }

    protected String token() {
        String token = stateProvider.get().get(TrelloAuthentication.TOKEN_STATE_KEY);
        try {
            return URLEncoder.encode(token, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            throw new ConnectorException("The named encoding, UTF-8, is not supported", e);
        }
    }

}

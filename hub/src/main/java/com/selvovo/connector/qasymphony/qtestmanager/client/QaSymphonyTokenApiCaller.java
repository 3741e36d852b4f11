/*
 * Talks to the server's OAuth endpoints. It posts the repository's username and password as a form
 * to obtain a token, and posts to the revoke endpoint with the token in the Authorization header.
 * Every call wraps the given client with a form-encoding request processor, so the payload map is
 * serialized as a form. Token requests that hit the API limit are retried after a fixed wait;
 * other failures propagate to the caller.
 */
package com.selvovo.connector.qasymphony.qtestmanager.client;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ApiLimitExceededException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.ConnectorInterruptedException;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.rest.data.FormEntitySerializer;

import java.text.MessageFormat;
import java.util.Optional;

public class QaSymphonyTokenApiCaller {
    /**
     * Together with the 10 s wait, a token request can keep retrying for about 20 × 10 s = 200 s
     * before giving up.
     */
    private static final int RETRIES = 20;
    private static final long RETRY_WAIT_TIME_MS = 10 * 1000;

    public QaSymphonyTokenResponse generateNewToken(RestClient client, ArtifactRepository repository) {
        // Counts API-limit failures. The wait runs before the count is checked, so the 20th
        // failure still sleeps 10 s and is then rethrown, giving at most 20 attempts.
        int i = 0;
        while (true) {
            try {
                // Built inside the loop, so each attempt reads the repository's credentials
                // afresh.
                ImmutableMap<String, String> payload = ImmutableMap.of( //
                        "grant_type", "password", //
                        "username", repository.getUsername(), //
                        "password", repository.getPassword()); //

                QaSymphonyTokenResponse token = getClient(client).doPost("/oauth/token", QaSymphonyTokenResponse.class,
                        payload); //

                // A response lacking the access token or the token type throws a
                // ConnectorException, which is not retried.
                validateTokenResponse(token);
                return token;
            } catch (ApiLimitExceededException e) {
                waitUntilRetry();
                if (++i >= RETRIES) {
                    throw e;
                }
            }
        }
    }

    private void validateTokenResponse(QaSymphonyTokenResponse tokenResponse) {
        if (!tokenResponse.getAccessToken().isPresent()) {
            throw new ConnectorException("Missing required access token.");
        }
        if (!tokenResponse.getTokenType().isPresent()) {
            throw new ConnectorException("Missing required token type.");
        }
    }

    private void waitUntilRetry() {
        try {
            Thread.sleep(RETRY_WAIT_TIME_MS);

        } catch (InterruptedException interruptedException) {
            // An interruption during the wait is handed to the shared interrupt handler.
            ConnectorInterruptedException.handleInterruptedException(interruptedException);
        }
    }

    public void revokeTokenResponse(QaSymphonyTokenResponse token, RestClient client) {
        executeRevokeTokenRequestWithResponse(getClient(client).createPost("/oauth/revoke"), token);
    }

    public void revokeTokenConfiguration(QaSymphonyTokenConfiguration configuration, RestClient client) {
        executeRevokeTokenRequestWithConfiguration(getClient(client).createPost("/oauth/revoke"), configuration);
    }

    private RestClient getClient(RestClient client) {
        return client.with(new RequestProcessor(new FormEntitySerializer()));
    }

    @VisibleForTesting
    void executeRevokeTokenRequestWithResponse(RestRequest request, QaSymphonyTokenResponse token) {
        Optional<String> tokenType = token.getTokenType();
        Optional<String> accessToken = token.getAccessToken();
        // The token is revoked only when both parts are present; otherwise nothing is sent.
        if (tokenType.isPresent() && accessToken.isPresent()) {
            String tokenTypeString = tokenType.get();
            String accessTokenString = accessToken.get();

            executeRevokeRequest(request, accessTokenString, tokenTypeString);
        }
    }

    private void executeRevokeTokenRequestWithConfiguration(RestRequest request,
            QaSymphonyTokenConfiguration configuration) {
        executeRevokeRequest(request, configuration.getAccessToken(), configuration.getTokenType());
    }

    private void executeRevokeRequest(RestRequest request, String accessTokenString, String tokenTypeString) {
        // A token type or access token that is empty or only whitespace skips the call, so no
        // request goes out without a usable Authorization header.
        if (Strings.isNullOrEmpty(tokenTypeString.trim())) {
            return;
        }
        if (Strings.isNullOrEmpty(accessTokenString.trim())) {
            return;
        }

        request.httpHeader("Authorization",
                MessageFormat.format("{0} {1}", tokenTypeString, accessTokenString));
        // The Void type means no response body is deserialized.
        request.execute(Void.class);

    }
}

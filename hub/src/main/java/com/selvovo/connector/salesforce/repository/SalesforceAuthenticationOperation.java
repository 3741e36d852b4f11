/*
 * Obtains an OAuth2 access token for a Salesforce repository by posting a password-grant form to
 * the token endpoint under the repository's normalized location. The form carries the consumer key
 * and secret read from the repository attributes, plus the repository's username and password. The
 * response's token type and access token are then stored as authentication state under the two
 * keys declared here, so later requests can read them back.
 */
package com.selvovo.connector.salesforce.repository;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.FormEntitySerializer;
import com.selvovo.artifacts.spi.authentication.AuthenticationOperation;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateKey;
import com.selvovo.connector.salesforce.SalesforceRepositorySchema;
import com.selvovo.connector.salesforce.model.SalesforceAuthenticationResponse;

import javax.inject.Inject;

public class SalesforceAuthenticationOperation extends AuthenticationOperation {

    public static final String AUTH_ENDPOINT = "/services/oauth2/token";

    public static final AuthenticationStateKey<String> TOKEN_AUTH_STATE_KEY = AuthenticationStateKey
            .createStringKey("AUTH_TOKEN");
    public static final AuthenticationStateKey<String> TOKEN_TYPE_AUTH_STATE_KEY = AuthenticationStateKey
            .createStringKey("AUTH_TOKEN_TYPE");

    @Inject
    private RestClient client;

    @Inject
    @VisibleForTesting
    protected ArtifactRepository repository;

    @Override
    protected void authenticate() throws AuthenticationFailedException {
        String authDomain = getNormalizedLocationToString();
        String authKey = repository.getAttributeChecked(SalesforceRepositorySchema.OAUTH_CONSUMER_KEY);
        String authSecret = repository.getAttributeChecked(SalesforceRepositorySchema.OAUTH_CONSUMER_SECRET);
        // The request uses an empty base path and a form serializer, and the target is the
        // absolute URL built from the location plus AUTH_ENDPOINT. ImmutableMap.of rejects null
        // values with a NullPointerException, so a null username or password fails before any
        // request is sent.
        SalesforceAuthenticationResponse response = client.withBasePath("")
                .with(new RequestProcessor(new FormEntitySerializer())).doPost(authDomain + AUTH_ENDPOINT,
                        SalesforceAuthenticationResponse.class,
                        ImmutableMap.of("grant_type", "password", "client_id", authKey, "client_secret", authSecret,
                                "username", repository.getUsername(), "password", repository.getPassword()));

        // The token type and the token come from the same response and are stored as a pair, so a
        // caller can build a header such as "Bearer <token>".
        addAuthenticationState(TOKEN_TYPE_AUTH_STATE_KEY, response.getTokenType());
        addAuthenticationState(TOKEN_AUTH_STATE_KEY, response.getAccessToken());
    }

    @VisibleForTesting
    protected String getNormalizedLocationToString() {
        // Provides the location as an ASCII-only URI string, so non-ASCII characters in the host
        // or path arrive percent-encoded in the token URL.
        return repository.getNormalizedLocation().toASCIIString();
    }
}

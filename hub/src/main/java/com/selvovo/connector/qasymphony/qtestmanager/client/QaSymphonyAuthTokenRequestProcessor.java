/*
 * Adds an Authorization header to each request it processes, using the token from the shared token
 * holder. The holder issues or refreshes that token on demand through a separate client that
 * carries no token.
 */
package com.selvovo.connector.qasymphony.qtestmanager.client;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.rest.data.Serializer;

import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;

public class QaSymphonyAuthTokenRequestProcessor extends RequestProcessor {
    private final QaSymphonyTokenHolder tokenHolder;
    private final RestClient restClientWithoutToken;
    private final ArtifactRepository artifactRepository;

    public QaSymphonyAuthTokenRequestProcessor(Serializer serializer, QaSymphonyTokenHolder tokenHolder,
            RestClient restClientWithoutToken, ArtifactRepository artifactRepository) {
        super(serializer);
        this.artifactRepository = artifactRepository;
        this.restClientWithoutToken = restClientWithoutToken;
        this.tokenHolder = tokenHolder;
    }

    /**
     * The header value is the token type, a space, then the access token, so type bearer and token
     * abc give "bearer abc". Getting the token may block on the holder's lock or request a new
     * token from the server.
     */
    public void process(RestRequest restRequest, @Nullable Object requestPayload) {
        QaSymphonyTokenConfiguration tokenConfiguration = tokenHolder.retrieveToken(restClientWithoutToken,
                artifactRepository);
        restRequest.httpHeader("Authorization",
                MessageFormat.format("{0} {1}", tokenConfiguration.getTokenType(), tokenConfiguration.getAccessToken()));
    }

}

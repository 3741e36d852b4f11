/*
 * Hands out REST clients that authenticate with a token: a client without a token is wrapped with
 * a request processor that gets the token from a holder and sets the Authorization header. The
 * holder comes from the process-wide retriever, keyed by server location and user. Providers for
 * the same server and user therefore share one token and its expiry state.
 */
package com.selvovo.connector.qasymphony.qtestmanager.client;

import com.google.common.annotations.VisibleForTesting;
import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.json.DynamicAttributesTypeAdapterFactory;
import com.selvovo.artifacts.rest.json.GsonSerializer;

import javax.inject.Inject;

public class QaSymphonyClientProvider {

    private final RestClient restClientWithoutToken;
    private final ArtifactRepository artifactRepository;
    private final QaSymphonyTokenHolder tokenHolder;

    @Inject
    public QaSymphonyClientProvider(RestClient restClientWithoutToken, ArtifactRepository artifactRepository) {
        // Looks up or creates the shared holder for this repository's location and user; this
        // throws when the repository has no username.
        this( //
                restClientWithoutToken, //
                artifactRepository, //
                QaSymphonyTokenHolderRetriever.getInstance().getTokenHolder(
                        artifactRepository) //
        );
    }

    @VisibleForTesting
    QaSymphonyClientProvider(RestClient restClientWithoutToken, ArtifactRepository artifactRepository,
            QaSymphonyTokenHolder tokenHolder) {

        this.restClientWithoutToken = restClientWithoutToken;
        this.artifactRepository = artifactRepository;
        this.tokenHolder = tokenHolder;
    }

    /**
     * @return retrieve a rest client that can be used for web services apis that require a token
     */
    public RestClient getTokenAuthenticatedClient() {
        // Each call wraps a new client. The token is not fetched here but on every request the
        // returned client sends.
        RestClient restClient = restClientWithoutToken.with(new QaSymphonyAuthTokenRequestProcessor( //
                new GsonSerializer(new GsonBuilder().registerTypeAdapterFactory(new DynamicAttributesTypeAdapterFactory())),
                tokenHolder, //
                restClientWithoutToken, //
                artifactRepository) //
        );
        return restClient;
    }

    public String getAccessToken() {
        return tokenHolder.retrieveToken(restClientWithoutToken, artifactRepository).getAccessToken();
    }

}

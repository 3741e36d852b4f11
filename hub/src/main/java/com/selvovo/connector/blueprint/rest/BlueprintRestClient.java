/*
 * Wraps an injected RestClient so every request sent through it passes through a
 * BlueprintRequestProcessor, which adds the token and content headers.
 */
package com.selvovo.connector.blueprint.rest;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.connector.blueprint.authentication.BlueprintTokenClientProvider;

import javax.inject.Inject;

public class BlueprintRestClient {

    private final RestClient restClient;

    /**
     * Construct a new {@link com.selvovo.connector.blueprint.rest.BlueprintRestClient}.
     * 
     * @param restClient
     *            The rest client implementation to be decorated with auth tokens.
     */
    @Inject
    public BlueprintRestClient(RestClient restClient, BlueprintTokenClientProvider tokenClientProvider) {
        // The client kept and returned by getRestClient is the one from with(requestProcessor),
        // not the injected client, so callers always get the token-adding version. A new Gson
        // serializer is created for each instance.
        this.restClient = createTokenAwareRestClient(restClient, tokenClientProvider);
    }

    private RestClient createTokenAwareRestClient(RestClient client, BlueprintTokenClientProvider tokenClientProvider) {
        final BlueprintRequestProcessor requestProcessor = new BlueprintRequestProcessor(new GsonSerializer(
                new GsonBuilder()), tokenClientProvider);
        return client.with(requestProcessor);
    }

    /**
     * @return the restClient
     */
    public RestClient getRestClient() {
        return restClient;
    }
}

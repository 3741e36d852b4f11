/*
 * Adds Blueprint authentication and content headers to each outgoing REST request.
 */
package com.selvovo.connector.blueprint.rest;

import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.rest.data.Serializer;
import com.selvovo.connector.blueprint.authentication.BlueprintTokenClientProvider;

import org.eclipse.jdt.annotation.Nullable;

public class BlueprintRequestProcessor extends RequestProcessor {

    private final BlueprintTokenClientProvider tokenClientProvider;

	public BlueprintRequestProcessor(Serializer serializer, BlueprintTokenClientProvider tokenClientProvider) {
		super(serializer);
        this.tokenClientProvider = tokenClientProvider;
	}

    @Override
    public void process(RestRequest restRequest, @Nullable Object requestPayload) {
        // The token is fetched from the provider on every call, so each request carries whatever
        // token is current at that moment. Its BlueprintToken scheme matches the realm the
        // response processor checks for expiry.
        String token = tokenClientProvider.get().getToken().getTokenString();
        restRequest.httpHeader("Authorization", "BlueprintToken " + token);
        restRequest.httpHeader("Accept", "application/json");
        restRequest.httpHeader("Content-Type", "text/json");
    }
}

/*
 * Caches one login token per client and fetches a new one from the login endpoint when none is
 * held or it is close to expiry. getToken reads the cached reference without a lock. Only a
 * missing or stale token sends a caller into the synchronized refresh, and the refresh checks
 * again before calling the server. The response is turned into a token by BlueprintTokenConverter,
 * which throws ConnectorException when fields are missing or unreadable.
 */
package com.selvovo.connector.blueprint.authentication;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.RestClientFactory;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.connector.blueprint.model.BlueprintTokenResponse;
import com.selvovo.connector.blueprint.rest.BlueprintResponseProcessor;

import java.time.ZonedDateTime;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jdt.annotation.Nullable;

public class BlueprintTokenClient {

	private final ArtifactRepository artifactRepository;
	private final RestClientFactory restClientFactory;
	private final AtomicReference<BlueprintToken> tokenReference = new AtomicReference<>();

	public BlueprintTokenClient(ArtifactRepository repository, RestClientFactory restClientFactory) {
		this.artifactRepository = repository;
		this.restClientFactory = restClientFactory;
	}

	public BlueprintToken getToken() {
		BlueprintToken token = tokenReference.get();
		if (isNullOrExpired(token)) {
			return retrieveAndSetNewToken();
		}
		return token;
	}

	/**
	 * Re-reads the reference under the lock because another thread may have stored a fresh token
	 * while this one waited; without the second check, each waiting caller would log in again.
	 */
	private synchronized BlueprintToken retrieveAndSetNewToken() {
		BlueprintToken token = tokenReference.get();
		if (isNullOrExpired(token)) {
			token = retrieveNewToken();
			tokenReference.set(token);
		}
		return token;
	}

	private boolean isNullOrExpired(@Nullable BlueprintToken token) {
		return token == null || isExpired(token);
	}

	private boolean isExpired(BlueprintToken token) {
		int bufferMinutes = 1;
		// A token counts as expired one minute early: with expiry 10:30 it is treated as expired
		// from just after 10:29, so a request does not start with a token about to lapse.
		return ZonedDateTime.now().isAfter(token.getExpiry().minusMinutes(bufferMinutes));
	}

	private BlueprintToken retrieveNewToken() {
		// Builds a new configuration on every refresh, with preemptive basic authentication
		// enabled.
		RestClientConfiguration restClientConfiguration = restClientFactory
				.newClientConfiguration(artifactRepository)
				.enablePreemptiveBasicAuthentication()
				.setRequestProcessor(new RequestProcessor(new GsonSerializer(new GsonBuilder())))
				.setResponseProcessor(new BlueprintResponseProcessor());

		BlueprintTokenResponse tokenResponse = restClientFactory.newRestClient(restClientConfiguration)
				.doGet("/authentication/v1/loginEx", BlueprintTokenResponse.class);

		return new BlueprintTokenConverter(tokenResponse).convert();
	}
}

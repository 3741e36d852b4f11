/*
 * Prepares each outgoing request before the inherited processing serializes its payload with Gson.
 * When the repository uses the API key authenticator, it adds a bearer Authorization header with
 * the stored key, and every request also asks for JSON.
 */
package com.selvovo.connector.aha.rest;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.connector.aha.authentication.AhaApiKeyAuthenticationSchema;

import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;

public class AhaRequestProcessor extends RequestProcessor {

	private final ArtifactRepository repository;

	public AhaRequestProcessor(ArtifactRepository repository, GsonBuilder builder) {
		super(new GsonSerializer(builder));
		this.repository = repository;
	}

	@Override
	public void process(RestRequest restRequest, @Nullable Object requestPayload) {
		if (apiKeyHeaderRequired()) {
			restRequest.httpHeader("Authorization", MessageFormat.format("Bearer {0}", getApiKey()));
		}
		restRequest.httpHeader("Accept", "application/json");
		// The headers are set first so they are in place when the inherited processing runs.
		super.process(restRequest, requestPayload);
	}

	private boolean apiKeyHeaderRequired() {
		return "com.selvovo.connector.aha.api.key".equals(repository.getAuthenticationSettings().getAuthenticatorId());
	}

	private String getApiKey() {
		// The key is read from the repository's authentication settings on each request rather
		// than kept in a field.
		return repository.getAuthenticationSettings().getAttributeChecked(AhaApiKeyAuthenticationSchema.API_KEY);
	}
}

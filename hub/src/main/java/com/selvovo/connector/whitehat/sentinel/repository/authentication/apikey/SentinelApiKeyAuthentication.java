/*
 * Copies the API key from a repository's authentication settings into the shared authentication
 * state. SentinelApiKeyAuthenticationInterceptor later reads it under the same key and puts it on
 * each request.
 */
package com.selvovo.connector.whitehat.sentinel.repository.authentication.apikey;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.authentication.spi.PerformAuthentication;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateKey;

public class SentinelApiKeyAuthentication extends PerformAuthentication {

	/**
	 * Named after the schema field's identity, so the state entry and the setting it comes from
	 * share one name.
	 */
	static final AuthenticationStateKey<String> API_KEY = AuthenticationStateKey.createStringKey(SentinelApiKeyAuthenticationSchema.API_KEY.getIdentity());
	
	@Override
	protected void authenticate(ArtifactRepository repository) throws AuthenticationFailedException {
		addAuthenticationState(API_KEY, apiKey(repository));
	}

	private String apiKey(ArtifactRepository repository) {
		return repository.getAuthenticationSettings().getAttributeChecked(SentinelApiKeyAuthenticationSchema.API_KEY);
	}
}

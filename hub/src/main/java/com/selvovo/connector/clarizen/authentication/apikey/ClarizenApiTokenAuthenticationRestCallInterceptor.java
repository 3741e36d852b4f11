/*
 * Adds an Authorization header to each request it intercepts, built from the API key stored in the
 * repository's authentication settings under ClarizenApiKeyAuthenticationSchema.API_KEY.
 */
package com.selvovo.connector.clarizen.authentication.apikey;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestCallInterceptor;
import com.selvovo.artifacts.rest.RestRequest;

import java.text.MessageFormat;

/**
 * Interceptor intended to add the authentication token to authenticate future requests
 * 
 */
public class ClarizenApiTokenAuthenticationRestCallInterceptor extends RestCallInterceptor {

	@Inject
	private ArtifactRepository repository;

	public ClarizenApiTokenAuthenticationRestCallInterceptor() {
		super();
	}

	@Override
	public void interceptRequest(RestRequest request) {
		// MessageFormat inserts the key as the {0} argument, giving a value such as ApiKey abc123;
		// the argument text is not parsed as a pattern.
		request.httpHeader("Authorization", MessageFormat.format("ApiKey {0}", getApiKey()));
	}

	private String getApiKey() {
		String apiKey = repository.getAuthenticationSettings().getAttributeChecked(
				ClarizenApiKeyAuthenticationSchema.API_KEY);
		return apiKey;
	}

}

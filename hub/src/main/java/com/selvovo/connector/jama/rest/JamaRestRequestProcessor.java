/*
 * Request hook installed by JamaRestClientConfigurator. process ignores the payload and adds the
 * repository's custom header when both its name and value are set. It then adds a bearer
 * Authorization header when OAuth2 applies. JamaCustomHeaders rejects "Authorization" as a custom
 * name, so the two headers cannot clash.
 */
package com.selvovo.connector.jama.rest;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.rest.data.Serializer;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.connector.jama.authentication.JamaOAuth2PerformAuthentication;

import org.eclipse.jdt.annotation.Nullable;

public class JamaRestRequestProcessor extends RequestProcessor {
	private final ArtifactRepository repository;
	private final AuthenticationStateProvider authProvider;

	public JamaRestRequestProcessor(Serializer serializer, ArtifactRepository repository,
			AuthenticationStateProvider authProvider) {
		super(serializer);
		this.repository = repository;
		this.authProvider = authProvider;
	}

	@Override
	public void process(RestRequest request, @Nullable Object payload) {
		JamaCustomHeaders.setCustomHeaderWhenPresent(request, repository);
		setAuthHeaderWhenUsingOAuth2(request);
	}

	private void setAuthHeaderWhenUsingOAuth2(RestRequest request) {
		if (isUsingOAuth2()) {
			// Reads the access token stored under OAUTH_ACCESS_TOKEN_ID in the current
			// authentication state.
			String accessToken = authProvider.get().get(JamaOAuth2PerformAuthentication.OAUTH_ACCESS_TOKEN_ID);
			String authHeaderValue = "Bearer " + accessToken;
			request.httpHeader("Authorization", authHeaderValue);
		}
	}

	/**
	 * Needs both the OAuth2 authenticator id and existing authentication state, so no
	 * Authorization header is added before any state exists.
	 */
	private boolean isUsingOAuth2() {
		return "com.selvovo.connector.jama.authenticator.oauth2"
				.equals(repository.getAuthenticationSettings().getAuthenticatorId())
				&& authProvider.hasAuthenticationState();
	}
}

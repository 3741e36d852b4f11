/*
 * Obtains an OAuth access token through the client-credentials grant and keeps it as
 * authentication state. authenticate builds a REST client that sends form-encoded bodies and asks
 * /api/configuration for the identity endpoint. It then posts grant_type, client_id and
 * client_secret to that endpoint plus /connect/token. The returned token is stored under
 * OAUTH_ACCESS_TOKEN with a "Bearer " prefix, where UiPathClientCredentialsInterceptor reads it
 * for later requests.
 */
package com.selvovo.connector.uipath.authentication;

import com.google.common.collect.ImmutableMap;
import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.authentication.AuthenticationSettings;
import com.selvovo.artifacts.authentication.spi.PerformAuthentication;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.RestClientFactory;
import com.selvovo.artifacts.rest.data.FormEntitySerializer;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateKey;
import com.selvovo.connector.uipath.model.UiPathAccessToken;
import com.selvovo.connector.uipath.model.UiPathConfiguration;
import com.selvovo.connector.uipath.rest.UiPathResponseProcessor;

import java.text.MessageFormat;

import javax.inject.Inject;

public class UiPathClientCredentialsPerformAuthentication extends PerformAuthentication {

	/**
	 * Package-visible so the interceptor in this package reads the same key.
	 */
	static final AuthenticationStateKey<String> OAUTH_ACCESS_TOKEN = AuthenticationStateKey
			.createStringKey("oauth-access-token");

	@Inject
	private RestClientFactory restClientFactory; // Set by CDI

	@Override
	protected void authenticate(ArtifactRepository repository) throws AuthenticationFailedException {
		final AuthenticationSettings authSettings = repository.getAuthenticationSettings();
		final RestClient restClient = getRestClient(repository);

		final String accessToken = getAccessToken(authSettings, restClient);
		// Example: a token abc123 is stored as "Bearer abc123", which is exactly the header value
		// the interceptor sends.
		addAuthenticationState(
				OAUTH_ACCESS_TOKEN,
				MessageFormat.format("Bearer {0}", accessToken));
	}

	private RestClient getRestClient(ArtifactRepository repository) {
		RestClientConfiguration configuration = restClientFactory.newClientConfiguration(repository);
		// The form serializer makes the map from createAccessTokenRequest go out as form fields.
		configuration.setRequestProcessor(new RequestProcessor(new FormEntitySerializer()));
		configuration.setResponseProcessor(new UiPathResponseProcessor(new GsonBuilder().serializeNulls()));
		return restClientFactory.newRestClient(configuration);
	}

	private String getAccessToken(AuthenticationSettings authSettings, RestClient restClient) {
		// The identity endpoint is looked up on every authentication, so each one makes two calls:
		// a GET and then a POST.
		String identity = getIdentityEndpoint(restClient);
		UiPathAccessToken response = restClient.doPost(
				MessageFormat.format("{0}/connect/token", identity),
				UiPathAccessToken.class,
				createAccessTokenRequest(authSettings));
		return response.getAccessToken();
	}

	private String getIdentityEndpoint(RestClient restClient) {
		UiPathConfiguration configuration = restClient.doGet("/api/configuration", UiPathConfiguration.class);
		return configuration.getIdentityEndpoint();
	}

	private ImmutableMap<String, String> createAccessTokenRequest(AuthenticationSettings authSettings) {
		// getAttributeChecked is used for both values, which the schema marks as required.
		return ImmutableMap.of(
				"grant_type", "client_credentials",
				"client_id", authSettings.getAttributeChecked(UiPathClientCredentialsAuthenticationSchema.CLIENT_ID),
				"client_secret",
				authSettings.getAttributeChecked(UiPathClientCredentialsAuthenticationSchema.CLIENT_SECRET));
	}
}

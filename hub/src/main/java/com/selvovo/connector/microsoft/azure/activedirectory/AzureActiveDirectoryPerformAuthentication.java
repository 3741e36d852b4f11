/*
 * Fetches an OAuth 2.0 access token from the configured Azure AD token endpoint and stores it for
 * the request interceptor. authenticate builds a REST client that sends form-encoded bodies and
 * turns failed JSON replies into AuthenticationFailedException. It then posts the map from
 * buildAccessTokenRequestPayload, checks the reply's token type and token, and saves "Bearer
 * <token>" under AZURE_ACTIVE_DIRECTORY_ACCESS_TOKEN. A subclass changes the grant only by
 * overriding buildAccessTokenRequestPayload; the rest of the flow is shared.
 */
package com.selvovo.connector.microsoft.azure.activedirectory;

import static com.selvovo.connector.microsoft.azure.activedirectory.AzureActiveDirectoryAuthenticationSchema.AZURE_ACTIVE_DIRECTORY_APPLICATION_CLIENT_ASSERTION;
import static com.selvovo.connector.microsoft.azure.activedirectory.AzureActiveDirectoryAuthenticationSchema.AZURE_ACTIVE_DIRECTORY_APPLICATION_CLIENT_ID;
import static com.selvovo.connector.microsoft.azure.activedirectory.AzureActiveDirectoryAuthenticationSchema.AZURE_ACTIVE_DIRECTORY_OAUTH_2_TOKEN_ENDPOINT;
import static com.selvovo.connector.microsoft.azure.activedirectory.AzureActiveDirectoryAuthenticationSchema.AZURE_ACTIVE_DIRECTORY_SCOPE;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.gson.GsonBuilder;
import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.authentication.AuthenticationSettings;
import com.selvovo.artifacts.authentication.spi.PerformAuthentication;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.RestClientFactory;
import com.selvovo.artifacts.rest.data.FormEntitySerializer;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateKey;

import java.text.MessageFormat;

public class AzureActiveDirectoryPerformAuthentication extends PerformAuthentication {

	public static final String AZURE_ACTIVE_DIRECTORY_APPLICATION_CLIENT_ASSERTION_TYPE = "urn:ietf:params:oauth:client-assertion-type:jwt-bearer";
	public static final String AZURE_ACTIVE_DIRECTORY_APPLICATION_GRANT_TYPE_CLIENT_CREDENTIALS = "client_credentials";

	/**
	 * Package-private so that AzureActiveDirectoryAuthenticationInterceptor, in the same package,
	 * can read the token this class stores.
	 */
	static final AuthenticationStateKey<String> AZURE_ACTIVE_DIRECTORY_ACCESS_TOKEN = AuthenticationStateKey
			.createStringKey("AZURE_AD_ACCESS_TOKEN");

	@Inject
	private RestClientFactory restClientFactory;

	@Override
	protected void authenticate(ArtifactRepository repository) throws AuthenticationFailedException {
		final RestClient restClient = getRestClient(repository);
		String accessToken = getAzureADAccessToken(repository, restClient);
		// Stored with its prefix, so the interceptor can copy it straight into the Authorization
		// header.
		addAuthenticationState(AZURE_ACTIVE_DIRECTORY_ACCESS_TOKEN, accessToken);
	}

	private String getAzureADAccessToken(ArtifactRepository repository, RestClient restClient) {
		String url = repository.getAuthenticationSettings()
				.getAttributeChecked(AZURE_ACTIVE_DIRECTORY_OAUTH_2_TOKEN_ENDPOINT)
				.toString();
		// The map is encoded by the FormEntitySerializer set in getRestClient, and a successful
		// JSON reply is read into the response class. A non-success reply goes to
		// AzureActiveDirectoryResponseProcessor.createUnsuccessfulException instead.
		AzureActiveDirectoryAuthenticationResponse authResponse = restClient
				.createPost(url)
				.execute(AzureActiveDirectoryAuthenticationResponse.class,
						buildAccessTokenRequestPayload(repository))
				.getPayload();
		validateTokenType(authResponse);
		// Example: the token "abc" becomes "Bearer abc".
		return "Bearer " + getAccessTokenChecked(authResponse);
	}

	/**
	 * Protected so that AzureActiveDirectoryROPCPerformAuthentication can swap the grant. Guava's
	 * builder rejects null values and duplicate keys, so an override must not repeat a key.
	 */
	protected ImmutableMap<String, String> buildAccessTokenRequestPayload(ArtifactRepository repository) {
		final AuthenticationSettings authenticationSettings = repository.getAuthenticationSettings();
		return ImmutableMap.<String, String>builder()
				.put("client_id",
						authenticationSettings.getAttributeChecked(AZURE_ACTIVE_DIRECTORY_APPLICATION_CLIENT_ID))
				.put("scope",
						authenticationSettings.getAttributeChecked(AZURE_ACTIVE_DIRECTORY_SCOPE))
				.put("client_assertion",
						authenticationSettings.getAttributeChecked(AZURE_ACTIVE_DIRECTORY_APPLICATION_CLIENT_ASSERTION))
				.put("client_assertion_type", AZURE_ACTIVE_DIRECTORY_APPLICATION_CLIENT_ASSERTION_TYPE)
				.put("grant_type", AZURE_ACTIVE_DIRECTORY_APPLICATION_GRANT_TYPE_CLIENT_CREDENTIALS)
				.build();

	}

	private void validateTokenType(AzureActiveDirectoryAuthenticationResponse authResponse) {
		String tokenType = authResponse.getTokenType();

		if (tokenType == null) {
			throw new AuthenticationFailedException(
					"Authentication response for OpenId is missing a value for access token type.");
		}

		// The comparison ignores case, so "Bearer" and "BEARER" pass while a type such as "mac"
		// fails.
		if (!tokenType.equalsIgnoreCase("bearer")) {
			throw new AuthenticationFailedException(MessageFormat.format(
					"Authentication response for OpenId is unsupported type of {0}.",
					authResponse.getTokenType()));
		}
	}

	private String getAccessTokenChecked(AzureActiveDirectoryAuthenticationResponse authResponse) {
		// The getter is called again inside checkNotNull so that the null analysis sees a non-null
		// result.
		if (authResponse.getAccessToken() != null) {
			return Preconditions.checkNotNull(authResponse.getAccessToken());
		}

		throw new AuthenticationFailedException(
				"Authentication response for OpenId is missing a value for access token.");
	}

	/**
	 * Builds a client from the repository's configuration but replaces its request and response
	 * processing: bodies are sent form-encoded, and replies are parsed as JSON with Gson and Azure
	 * error handling.
	 */
	private RestClient getRestClient(ArtifactRepository repository) {
		RestClientConfiguration restClientConfiguration = restClientFactory.newClientConfiguration(repository);
		restClientConfiguration.setRequestProcessor(
				new RequestProcessor(new FormEntitySerializer()));
		restClientConfiguration.setResponseProcessor(
				new AzureActiveDirectoryResponseProcessor(
						new GsonDeserializer(new GsonBuilder())));
		return restClientFactory.newRestClient(restClientConfiguration);
	}

}

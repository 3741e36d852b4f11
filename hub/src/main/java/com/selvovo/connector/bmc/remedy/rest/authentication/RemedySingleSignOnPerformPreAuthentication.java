/*
 * Obtains an OAuth 2.0 access token through the JWT bearer grant and stores what later requests
 * need as authentication state. authenticate builds a dedicated REST client and posts a form to
 * the configured token endpoint. The form holds the client credentials and a freshly signed JWT
 * assertion, and the returned token is recorded as a Bearer authorization value. It also stores
 * the preauthentication user id under a key that the request interceptor reads, so authenticate
 * must finish before intercepted requests run.
 */
package com.selvovo.connector.bmc.remedy.rest.authentication;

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
import com.selvovo.artifacts.rest.json.DynamicAttributesTypeAdapterFactory;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateKey;
import com.selvovo.connector.bmc.remedy.repository.RemedyAuthenticationOperation;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestAccessToken;

import java.net.URI;
import java.text.MessageFormat;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class RemedySingleSignOnPerformPreAuthentication extends PerformAuthentication {

	/**
	 * Package-private so the interceptor in this package can read the value stored under it.
	 */
	static final AuthenticationStateKey<String> REMEDY_SSO_OAUTH_2_REQUESTED_BY = AuthenticationStateKey
			.createStringKey("sso-oauth2-requested-by");

	@Inject
	private RestClientFactory restClientFactory;

	@Override
	protected void authenticate(ArtifactRepository repository) throws AuthenticationFailedException {
		AuthenticationSettings authSettings = repository.getAuthenticationSettings();
		RestClient restClient = getRestClient(repository);

		String accessToken = getAccessToken(repository, authSettings, restClient);

		// Stored with the scheme prefix, e.g. a token abc123 is kept as "Bearer abc123".
		addAuthenticationState(RemedyAuthenticationOperation.AUTH_TOKEN, MessageFormat.format("Bearer {0}", accessToken));

		// This state needs to be available to the
		// RemedySingleSignOnPreAuthenticationInterceptor.
		addAuthenticationState(REMEDY_SSO_OAUTH_2_REQUESTED_BY,
				authSettings.getAttributeChecked(RemedySingleSignOnPreAuthenticatorSchema.REMEDY_SSO_PREAUTH_USER_ID));
	}

	@Nullable
	private String getAccessToken(ArtifactRepository repository, AuthenticationSettings authSettings,
			RestClient restClient) {
		String url = authSettings.getAttributeChecked(
				RemedySingleSignOnPreAuthenticatorSchema.REMEDY_SSO_OAUTH_2_TOKEN_ENDPOINT).toString();
		// The client's request processor sends the map as form fields and the JSON reply is
		// deserialized into the token model. An unsuccessful reply is turned into an exception by
		// RemedySingleSignOnResponseProcessor.
		RemedyRestAccessToken response = restClient.doPost(url, RemedyRestAccessToken.class,
				createAccessTokenRequest(repository, authSettings));
		return response.getAccessToken();
	}

	private ImmutableMap<String, String> createAccessTokenRequest(ArtifactRepository repository,
			AuthenticationSettings authSettings) {
		// ImmutableMap.of rejects null values, so every setting read here must be present. The
		// audience literal matches the aud claim that the generator writes, and every call signs a
		// new JWT with a one-day expiry.
		return ImmutableMap
				.of("grant_type", "urn:ietf:params:oauth:grant-type:jwt-bearer",
						"client_id",
						authSettings.getAttributeChecked(RemedySingleSignOnPreAuthenticatorSchema.REMEDY_SSO_OAUTH_2_CLIENT_ID),
						"client_secret",
						authSettings
								.getAttributeChecked(RemedySingleSignOnPreAuthenticatorSchema.REMEDY_SSO_OAUTH_2_CLIENT_SECRET),
						"audience", "sso-audience.example",
						"assertion",
						new RemedySingleSignOnPreAuthenticationJwtGenerator(repository).createCryptographicallySignedJwt());
	}

	private RestClient getRestClient(ArtifactRepository repository) {
		// A fresh configuration is built on each call, with a form serializer for requests and a
		// Gson deserializer wrapped in the SSO response processor for replies.
		RestClientConfiguration configuration = restClientFactory.newClientConfiguration(repository);
		configuration.setRequestProcessor(new RequestProcessor(new FormEntitySerializer()));
		configuration
				.setResponseProcessor(new RemedySingleSignOnResponseProcessor(new GsonDeserializer(new GsonBuilder()
						.registerTypeAdapterFactory(new DynamicAttributesTypeAdapterFactory()).serializeNulls())));
		return restClientFactory.newRestClient(configuration);
	}

}

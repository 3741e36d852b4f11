/*
 * Logs in by posting the configured client ID and secret as JSON to "/auth", then stores the
 * returned session id in the authentication state under SESSION_ID. A separate rest client with
 * plain Gson processing is built for this one call. The interceptor later reads the stored id for
 * each request.
 */
package com.selvovo.connector.intland.codebeamerstarc.authentication;

import com.google.common.base.Preconditions;
import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.authentication.AuthenticationSettings;
import com.selvovo.artifacts.authentication.spi.PerformAuthentication;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.RestClientFactory;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateKey;

import javax.inject.Inject;

public class CodeBeamerStarcPerformAuthentication extends PerformAuthentication {

	/**
	 * Shared with the interceptor, which reads the session id back under this same key.
	 */
	public static final AuthenticationStateKey<String> SESSION_ID = AuthenticationStateKey.createStringKey("codebeamer.session.id");

	@Inject
	private RestClientFactory restClientFactory;

	@Override
	protected void authenticate(ArtifactRepository repository) throws AuthenticationFailedException {
		CodeBeamerOpenIdResponse response = getRestClient(repository).createPost("/auth").execute(CodeBeamerOpenIdResponse.class, createPayload(repository)).getPayload();
		// If the response has no session id, checkNotNull throws a NullPointerException, so no
		// null value is stored.
		addAuthenticationState(SESSION_ID, Preconditions.checkNotNull(response.getSessionId()));
	}

	private RestClient getRestClient(ArtifactRepository repository) {
		GsonBuilder gsonBuilder = new GsonBuilder();
		// The serializer and deserializer share one default GsonBuilder, so the payload's field
		// names come from its SerializedName annotations.
		RestClientConfiguration configuration = restClientFactory.newClientConfiguration(repository).setRequestProcessor(new RequestProcessor(new GsonSerializer(gsonBuilder)))
				.setResponseProcessor(new ResponseProcessor(new GsonDeserializer(gsonBuilder)));
		return restClientFactory.newRestClient(configuration);
	}

	private CodeBeamerOpenIdPayload createPayload(ArtifactRepository repository) {
		AuthenticationSettings authSettings = repository.getAuthenticationSettings();
		return new CodeBeamerOpenIdPayload(authSettings.getAttributeChecked(CodeBeamerStarcAuthenticationSchema.CLIENT_ID),
				authSettings.getAttributeChecked(CodeBeamerStarcAuthenticationSchema.CLIENT_SECRET));
	}

}

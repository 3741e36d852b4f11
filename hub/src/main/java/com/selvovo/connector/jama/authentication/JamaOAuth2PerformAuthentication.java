/*
 * Obtains an OAuth access token with the client-credentials grant and stores it as authentication
 * state. authenticate builds a REST client against the repository's normalized location. That
 * client sends the client id and secret as preemptive basic auth, form-encodes the payload, adds
 * Jama custom headers and reads responses with Gson. It posts grant_type=client_credentials to
 * /rest/oauth/token and keeps only the access token from the reply. Each call to authenticate
 * builds a new client.
 */
package com.selvovo.connector.jama.authentication;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.authentication.AuthenticationSettings;
import com.selvovo.artifacts.authentication.spi.PerformAuthentication;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.RestClientFactory;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.rest.data.FormEntitySerializer;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateKey;
import com.selvovo.connector.jama.model.rest.JamaOAuthAccessTokenResponse;
import com.selvovo.connector.jama.rest.JamaCustomHeaders;
import com.selvovo.connector.jama.rest.JamaRestResponseProcessor;

import java.util.Map;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class JamaOAuth2PerformAuthentication extends PerformAuthentication {
    /**
     * Key under which authenticate stores the access token string.
     */
    public final static AuthenticationStateKey<String> OAUTH_ACCESS_TOKEN_ID = AuthenticationStateKey.createStringKey("oauth-access-token");
    /**
     * Form body for the token request; it is immutable, so one shared instance serves every call.
     */
    private static final Map<String, Object> AUTH_PAYLOAD = ImmutableMap.<String, Object> of("grant_type", "client_credentials");
    @Inject
    private RestClientFactory restClientFactory;

    @Override
    protected void authenticate(ArtifactRepository repository) {
        addAuthenticationState(OAUTH_ACCESS_TOKEN_ID, retrieveAccessToken(repository));
    }

    private String retrieveAccessToken(ArtifactRepository repository) {
        JamaOAuthAccessTokenResponse response = performAuthenticationRequest(repository);
        return response.getAccessToken();
    }

    private JamaOAuthAccessTokenResponse performAuthenticationRequest(ArtifactRepository repository) {
        // The request processor is built with a FormEntitySerializer, so AUTH_PAYLOAD goes out as
        // form data rather than JSON.
        return createRestClient(repository).doPost("/rest/oauth/token", JamaOAuthAccessTokenResponse.class, AUTH_PAYLOAD);
    }

    private RestClient createRestClient(ArtifactRepository repository) {
        RestClientConfiguration configuration = new RestClientConfiguration(repository.getNormalizedLocation());
        return createRestClientWithConfiguration(repository, configuration);
    }

    @VisibleForTesting
    RestClient createRestClientWithConfiguration(ArtifactRepository repository, RestClientConfiguration configuration) {
        AuthenticationSettings authSettings = repository.getAuthenticationSettings();
        configuration.setRequestProcessor(new JamaOAuth2RequestProcessor(repository));
        configuration.setResponseProcessor(new JamaRestResponseProcessor(new GsonDeserializer(new GsonBuilder())));
        configuration.enablePreemptiveBasicAuthentication();
        // The client id and secret become the basic-auth username and password, sent up front with
        // the token request.
        configuration.setBasicAuthUsername(authSettings.getAttributeChecked(JamaOAuth2AuthenticationSchema.CLIENT_ID));
        configuration.setBasicAuthPassword(authSettings.getAttributeChecked(JamaOAuth2AuthenticationSchema.CLIENT_SECRET));
        configuration.setProxySettings(repository.getProxySettings());
        // The token call goes to the same server as the API calls, so it takes the same SSL setting.
        configuration.setAllowInsecureConnections(repository.isInsecureConnectionAllowed());
        return restClientFactory.newRestClient(configuration);
    }

    /**
     * Serializes payloads as form data, and for each request adds the Jama custom headers when the
     * repository defines them; the payload itself is left untouched in process.
     */
    static class JamaOAuth2RequestProcessor extends RequestProcessor {
        private final ArtifactRepository repository;

        public JamaOAuth2RequestProcessor(ArtifactRepository repository) {
            super(new FormEntitySerializer());
            this.repository = repository;
        }

        @Override
        public void process(RestRequest restRequest, @Nullable Object requestPayload) {
            JamaCustomHeaders.setCustomHeaderWhenPresent(restRequest, repository);
        }
    }
}

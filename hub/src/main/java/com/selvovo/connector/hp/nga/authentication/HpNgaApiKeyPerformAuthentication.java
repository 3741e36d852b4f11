/*
 * Signs in to the server with a client ID and secret, then stores the returned session cookies as
 * authentication state. authenticate builds a dedicated REST client for the repository from the
 * injected factory and POSTs a JSON payload to /authentication/sign_in. It then passes the
 * response to HpNgaAuthenticationCookieHandler and records each of its two cookie values through
 * addAuthenticationState. Because the client is created on every call, restClientFactory must be
 * injected before authenticate runs.
 */
package com.selvovo.connector.hp.nga.authentication;

import com.google.common.annotations.VisibleForTesting;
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
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.json.DynamicAttributesTypeAdapterFactory;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.connector.hp.nga.rest.HpNgaResponseProcessor;

import java.util.Map;

import javax.inject.Inject;

/**
 * Performs Authenticator by making following REST calls to HP NGA server:
 * POST /authentication/sign_in
 *
 * Please see Octane API Access User Docs for API details.
 */
public class HpNgaApiKeyPerformAuthentication extends PerformAuthentication {

    @Inject
    private RestClientFactory restClientFactory;

    @Override
    protected void authenticate(ArtifactRepository repository) throws AuthenticationFailedException {
        RestResponse<Void> authenticationResponse = performAuthenticationRequest(repository);

        // Both keys are always added; a cookie missing from the response is stored as an empty
        // string rather than skipped.
        new HpNgaAuthenticationCookieHandler().getAuthenticationCookiesByName(authenticationResponse)
                .forEach(this::addAuthenticationState);
    }

    private RestResponse<Void> performAuthenticationRequest(ArtifactRepository repository) {
        return createRestClient(repository).createPost("/authentication/sign_in").execute(Void.class,
                createAuthPayload(repository));
    }

    private Map<String, Object> createAuthPayload(ArtifactRepository repository) {
        AuthenticationSettings authSettings = repository.getAuthenticationSettings();
        // Both settings are read with getAttributeChecked, and enable_csrf is always sent as true.
        return ImmutableMap.of("client_id", authSettings.getAttributeChecked(HpNgaApiKeyAuthenticationSchema.CLIENT_ID),
                "client_secret", authSettings.getAttributeChecked(HpNgaApiKeyAuthenticationSchema.CLIENT_SECRET),
                "enable_csrf", true);
    }

    /**
     * Package-visible so tests can reach it; the server response processor is set on the
     * configuration before the client is built.
     */
    @VisibleForTesting
    RestClient createRestClient(ArtifactRepository repository) {
        RestClientConfiguration configuration = restClientFactory.newClientConfiguration(repository);
        configuration.setResponseProcessor(new HpNgaResponseProcessor());

        // serializeNulls makes null map values appear as JSON nulls instead of being dropped, and
        // the DynamicAttributesTypeAdapterFactory is registered on the same builder.
        configuration.setRequestProcessor(
                new RequestProcessor(new GsonSerializer(new GsonBuilder().serializeNulls().registerTypeAdapterFactory(
                        new DynamicAttributesTypeAdapterFactory()))));

        return restClientFactory.newRestClient(configuration);
    }
}

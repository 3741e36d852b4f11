/*
 * Fetches an access token by posting grant type, scope and client ID as a form to the configured
 * URL, over a client that presents the configured certificate. It then stores the token in
 * authentication state for the interceptor. The REST client is built anew on each call from
 * several parts. These are a two-way SSL configuration and a proxy taken from the authentication
 * or repository settings. They also include a form serializer and a response processor that turns
 * JSON error bodies into authentication failures. The response must carry a bearer token type and
 * a non-null access token; otherwise AuthenticationFailedException is thrown and nothing is
 * stored.
 */
package com.selvovo.connector.openid.authentication;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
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
import com.selvovo.artifacts.rest.data.FormEntitySerializer;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateKey;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.connector.openid.authentication.model.OpenIdAuthResponse;

import java.net.URI;

import javax.inject.Inject;

public class OpenIdCustomPerformAuthentication extends PerformAuthentication {

    /**
     * Key shared with OpenIdCustomAuthenticationInterceptor, which reads the token back when
     * decorating requests.
     */
    static final AuthenticationStateKey<String> OPENID_ACCESS_TOKEN = AuthenticationStateKey.createStringKey("OPENID_ACCESS_TOKEN");

    @Inject
    private RestClientFactory restClientFactory;

    @Override
    protected void authenticate(ArtifactRepository repository) throws AuthenticationFailedException {
        // Setup rest client
        // - single post request
        // - with header
        // - with form body
        // - with client certificate
        // - with oauth response parsing

        RestClient restClient = getRestClient(repository);
        String url = repository.getAuthenticationSettings().getAttributeChecked(OpenIdCustomAuthenticationSchema.OPENID_URL).toString();
        // The form content type matches the FormEntitySerializer installed as request processor in
        // getRestClient, which receives the payload map from getPayload.
        RestResponse<OpenIdAuthResponse> restResponse = restClient.createPost(url).httpHeader("Content-Type",
                "application/x-www-form-urlencoded").execute(OpenIdAuthResponse.class, getPayload(repository));
        OpenIdAuthResponse authResponse = restResponse.getPayload();

        // The token type is checked before the token itself, so a response missing both reports
        // the token type problem.
        checkTokenType(authResponse);
        // State is added only after both checks pass, so a failed response leaves no token for the
        // interceptor.
        addAuthenticationState(OPENID_ACCESS_TOKEN, getAccessTokenChecked(authResponse));
    }

    /**
     * Verify the Token Type value is not null and is a bearer token
     */
    private void checkTokenType(OpenIdAuthResponse authResponse) {
        String tokenType = authResponse.getTokenType();
        if (tokenType == null) {
            throw new AuthenticationFailedException(
                    "Authentication response for OpenId is missing a value for access token type.");
        } else if (!tokenType.equalsIgnoreCase("bearer")) {
            throw new AuthenticationFailedException("Authentication response for OpenId returned an unsupported Token Type");
        }
    }

    /**
     * Verify that the access token is not null. Return the access token.
     */
    private String getAccessTokenChecked(OpenIdAuthResponse authResponse) {
        if (authResponse.getAccessToken() != null) {
            return Preconditions.checkNotNull(authResponse.getAccessToken());
        }
        // Reached only when the response carries no access token.
        throw new AuthenticationFailedException(
                "Authentication response for OpenId is missing a value for access token.");
    }

    private RestClient getRestClient(ArtifactRepository repository) {
        // The constructor already installs the certificate provider and the insecure-connection
        // flag; the proxy is set next.
        OpenIdTwoWaySslRestClientConfiguration configuration = new OpenIdTwoWaySslRestClientConfiguration(repository);
        // Proxy settings must be on the configuration before newRestClient, since the client is
        // created from it.
        configureProxySettings(repository, configuration);

        configuration.setRequestProcessor(new RequestProcessor(new FormEntitySerializer()));
        // The custom processor turns JSON error bodies into AuthenticationFailedException carrying
        // the server's error and description.
        configuration.setResponseProcessor(new OpenIdCustomResponseProcessor(new GsonDeserializer(new GsonBuilder())));
        return restClientFactory.newRestClient(configuration);
    }

    /**
     * Configure the authenticator to use auth setting proxy or repository proxy settings.
     */
    @VisibleForTesting
    void configureProxySettings(ArtifactRepository repository, RestClientConfiguration configuration) {
        AuthenticationSettings authenticationSettings = repository.getAuthenticationSettings();
        // Validation runs first so a contradictory combination, the disable flag true plus a proxy
        // URI, is rejected before any proxy is chosen.
        validateAuthSettings(authenticationSettings);

        // Precedence: an explicit proxy URI wins, then the disable flag turns proxying off,
        // otherwise the repository proxy is inherited. For example, URI unset and flag true gives
        // null proxy settings, while both unset gives the repository settings.
        if (authenticationSettings.getAttribute(OpenIdCustomAuthenticationSchema.OPENID_PROXY_URI) != null) {
            configuration.setProxySettings(buildProxySettings(authenticationSettings));
        } else if (allProxySettingsDisabled(authenticationSettings)) {
            configuration.setProxySettings(null);
        } else {
            configuration.setProxySettings(repository.getProxySettings());
        }
    }

    private void validateAuthSettings(AuthenticationSettings authenticationSettings) {
        if (allProxySettingsDisabled(authenticationSettings)
                && authenticationSettings.getAttribute(OpenIdCustomAuthenticationSchema.OPENID_PROXY_URI) != null) {
            throw new AuthenticationFailedException(
                    "Authentication settings are invalid. User cannot set value for proxy and disable proxy settings.");
        }
    }

    private boolean allProxySettingsDisabled(AuthenticationSettings authenticationSettings) {
        // The null test comes first because the field is optional, so getAttributeChecked is only
        // reached when a value exists; an unset flag counts as not disabled.
        return authenticationSettings.getAttribute(OpenIdCustomAuthenticationSchema.OPENID_DISABLE_ALL_PROXY_SETTINGS) != null
                && authenticationSettings.getAttributeChecked(OpenIdCustomAuthenticationSchema.OPENID_DISABLE_ALL_PROXY_SETTINGS);
    }

    private ProxySettings buildProxySettings(AuthenticationSettings authenticationSettings) {
        URI location = authenticationSettings.getAttributeChecked(OpenIdCustomAuthenticationSchema.OPENID_PROXY_URI);
        String username = authenticationSettings.getAttribute(OpenIdCustomAuthenticationSchema.OPENID_PROXY_USERNAME);
        String password = authenticationSettings.getAttribute(OpenIdCustomAuthenticationSchema.OPENID_PROXY_PASSWORD);
        // Credentials are dropped only when both are null or empty; if just one is given, both are
        // passed, and the other may be null or empty.
        if (Strings.isNullOrEmpty(username) && Strings.isNullOrEmpty(password)) {
            return ProxySettings.create(location);
        } else {
            return ProxySettings.create(location, username, password);
        }
    }

    private ImmutableMap<String, String> getPayload(ArtifactRepository repository) {
        AuthenticationSettings authenticationSettings = repository.getAuthenticationSettings();
        // Each value comes from a required field via getAttributeChecked; the ImmutableMap builder
        // keeps insertion order, so the parameters appear as grant_type, scope, client_id.
        ImmutableMap<String, String> payload = ImmutableMap.<String, String> builder().put(
                "grant_type",
                authenticationSettings.getAttributeChecked(OpenIdCustomAuthenticationSchema.OPENID_GRANT_TYPE)).put(
                "scope", authenticationSettings.getAttributeChecked(OpenIdCustomAuthenticationSchema.OPENID_SCOPE)).put(
                "client_id",
                authenticationSettings.getAttributeChecked(OpenIdCustomAuthenticationSchema.OPENID_CLIENT_ID)).build();
        return payload;
    }

}

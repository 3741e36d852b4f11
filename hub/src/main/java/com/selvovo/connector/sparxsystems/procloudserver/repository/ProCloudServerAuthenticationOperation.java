/*
 * Logs in to ProCloud Server by posting the repository credentials as plain text to the login
 * path, then records the outcome in the shared authentication state. authenticate calls login,
 * stores whether the model requires security, and stores the user identifier GUID when one is
 * returned. Both values go under the two public keys, which ProCloudServerAuthenticationState
 * reads later.
 */
package com.selvovo.connector.sparxsystems.procloudserver.repository;

import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PlaintextSerializer;
import com.selvovo.artifacts.spi.authentication.AuthenticationOperation;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateKey;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerLoginWrapper;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerValidation;
import com.selvovo.connector.sparxsystems.procloudserver.rest.ProCloudServerRequestProcessor;

import java.util.Objects;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class ProCloudServerAuthenticationOperation extends AuthenticationOperation {
    @Inject
    private RestClient client;
    @Inject
    private ArtifactRepository artifactRepository;
    @Inject
    private AuthenticationStateProvider authStateProvider;

    public static final String LOGIN_PATH = "/am/login/";
    /**
     * Key for the auth GUID from the login response;
     * ProCloudServerAuthenticationState.getUserIdentifierGuid reads it back.
     */
    public static final AuthenticationStateKey<String> USER_IDENTIFIER_GUID_AUTH_STATE_KEY =
        AuthenticationStateKey.createStringKey("useridentifier");
    public static final AuthenticationStateKey<Boolean> SECURITY_ENABLED_MODEL_AUTH_STATE_KEY =
        AuthenticationStateKey.createBooleanKey("securityenabledmodel");

    @Blocking
    @Override
    protected void authenticate() throws AuthenticationFailedException {

        ProCloudServerValidation loginValidation = login().getLogin();

        // Stays false when the response has no login element, so the model is then recorded as not
        // security-enabled and no token is stored.
        Boolean requiresAuthentication = false;
        if (loginValidation != null) {
            // A login element without the requires-authentication flag fails with a
            // NullPointerException rather than being treated as false.
            requiresAuthentication =
                Objects.requireNonNull(loginValidation.requiresAuthentication(),
                    "Unable to deterime if security is required");
            addTokenToAuthenticationState(loginValidation.getAuthGuid(), requiresAuthentication);
        }

        // Written on both paths, so after authenticate returns normally the security flag is
        // present.
        addAuthenticationState(SECURITY_ENABLED_MODEL_AUTH_STATE_KEY, requiresAuthentication);
    }

    private void addTokenToAuthenticationState(@Nullable String token, boolean requiresAuthentication) {
        // A missing GUID is tolerated only when the model does not require authentication;
        // otherwise login fails.
        if (token != null) {
            addAuthenticationState(USER_IDENTIFIER_GUID_AUTH_STATE_KEY, token);
        } else if (requiresAuthentication) {
            throw new AuthenticationFailedException();
        }
    }

    private ProCloudServerLoginWrapper login() {
        String username = artifactRepository.getUsername();

        if (Strings.isNullOrEmpty(username)) {
            // An empty username is replaced by a placeholder value.
            username = "emptyTasktopConnectorUsername";
        }

        // The body is sent through a plaintext serializer in the form
        // uid=<username>;pwd=<password>, and the response is mapped to ProCloudServerLoginWrapper.
        return client
            .with(new ProCloudServerRequestProcessor(new PlaintextSerializer(), authStateProvider, artifactRepository))
            .doPost(LOGIN_PATH, ProCloudServerLoginWrapper.class, "uid=" + username + ";pwd="+ artifactRepository.getPassword());
    }

}

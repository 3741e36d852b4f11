/*
 * Reads back the values that ProCloudServerAuthenticationOperation stored in the shared
 * authentication state.
 */
package com.selvovo.connector.sparxsystems.procloudserver.repository;

import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;

public class ProCloudServerAuthenticationState {
    private final AuthenticationStateProvider authenticationStateProvider;

    public ProCloudServerAuthenticationState(AuthenticationStateProvider authenticationStateProvider) {
        this.authenticationStateProvider = authenticationStateProvider;
    }

    /**
     * Returns false when no authentication state exists yet, rather than reading an absent flag.
     */
    public boolean isSecurityEnabledModel() {
        return authenticationStateProvider.hasAuthenticationState()
            && authenticationStateProvider.get().get(ProCloudServerAuthenticationOperation.SECURITY_ENABLED_MODEL_AUTH_STATE_KEY);
    }

    /**
     * Unlike isSecurityEnabledModel, this does not first check that authentication state exists,
     * so it needs a prior login that stored state.
     */
    public String getUserIdentifierGuid() {
        return authenticationStateProvider.get().get(ProCloudServerAuthenticationOperation.USER_IDENTIFIER_GUID_AUTH_STATE_KEY);
    }
}

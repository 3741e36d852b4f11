/*
 * Puts the stored bearer value into the Authorization header of outgoing REST requests, reading it
 * from the authentication state that UiPathClientCredentialsPerformAuthentication filled.
 */
package com.selvovo.connector.uipath.authentication;

import com.selvovo.artifacts.rest.RestCallInterceptor;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;

import javax.inject.Inject;

public class UiPathClientCredentialsInterceptor extends RestCallInterceptor {

    @Inject
    private AuthenticationStateProvider authProvider; // Set by CDI

    @Override
    public void interceptRequest(RestRequest request) {
        request.httpHeader("Authorization", getAccessToken());
    }

    private String getAccessToken() {
        // The stored value already carries its "Bearer " prefix.
        return authProvider.get().get(UiPathClientCredentialsPerformAuthentication.OAUTH_ACCESS_TOKEN);
    }
}

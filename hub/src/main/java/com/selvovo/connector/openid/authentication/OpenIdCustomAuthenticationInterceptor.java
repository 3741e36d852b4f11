/*
 * Adds a bearer Authorization header to each outgoing REST request, using the access token that
 * OpenIdCustomPerformAuthentication stored in authentication state, then passes the request on to
 * the default interception.
 */
package com.selvovo.connector.openid.authentication;

import com.google.inject.Inject;
import com.selvovo.artifacts.rest.RestCallInterceptor;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;

import java.text.MessageFormat;

public class OpenIdCustomAuthenticationInterceptor extends RestCallInterceptor {

    @Inject
    private AuthenticationStateProvider stateProvider;

    @Override
    public void interceptRequest(RestRequest request) {
        // add the Authorization header on all requests
        request.httpHeader("Authorization", MessageFormat.format("Bearer {0}", getAccessToken()));
        // default behavior
        super.interceptRequest(request);
    }

    /**
     * Reads under the same state key that authenticate writes, so authentication must have
     * completed before requests are intercepted.
     */
    private String getAccessToken() {
        return stateProvider.get().get(OpenIdCustomPerformAuthentication.OPENID_ACCESS_TOKEN);
    }
}

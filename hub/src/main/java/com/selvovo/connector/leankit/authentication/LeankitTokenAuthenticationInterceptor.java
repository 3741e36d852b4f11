/*
 * Adds a bearer Authorization header to each outgoing REST request. The API token is read from the
 * repository's authentication settings each time a request is intercepted, not cached.
 */
package com.selvovo.connector.leankit.authentication;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestCallInterceptor;
import com.selvovo.artifacts.rest.RestRequest;

import javax.inject.Inject;

public class LeankitTokenAuthenticationInterceptor extends RestCallInterceptor {

    @Inject
    private ArtifactRepository repository;

    @Override
    public void interceptRequest(RestRequest request) {
        request.httpHeader("Authorization", "bearer " + getToken());
    }

    private String getToken() {
        return repository.getAuthenticationSettings().getAttributeChecked(LeankitTokenAuthenticationSchema.API_TOKEN);
    }
}

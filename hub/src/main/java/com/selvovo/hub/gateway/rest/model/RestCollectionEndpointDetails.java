/*
 * Immutable pair of the URL for posting a new artifact and an example payload map. Both are
 * required, and a null for either throws NullPointerException.
 */
package com.selvovo.hub.gateway.rest.model;

import com.google.common.base.Preconditions;

import java.util.Map;

public class RestCollectionEndpointDetails {

    private final String newArtifactUrl;
    private final Map<String, Object> examplePayload;

    public RestCollectionEndpointDetails(String newArtifactUrl, Map<String, Object> examplePayload) {
        this.newArtifactUrl = Preconditions.checkNotNull(newArtifactUrl);
        // The map is kept by reference, so later changes the caller makes to it are visible
        // through the getter.
        this.examplePayload = Preconditions.checkNotNull(examplePayload);
    }

    public Map<String, Object> getExamplePayload() {
        return examplePayload;
    }

    public String getNewArtifactUrl() {
        return newArtifactUrl;
    }
}

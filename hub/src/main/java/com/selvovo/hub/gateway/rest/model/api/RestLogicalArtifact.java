/*
 * Immutable wrapper for an artifact's attribute map. The map must not be null and is kept by
 * reference, not copied.
 */
package com.selvovo.hub.gateway.rest.model.api;

import com.google.common.base.Preconditions;

import java.util.Map;

public class RestLogicalArtifact {

    private final Map<String, Object> attributes;

    public RestLogicalArtifact(Map<String, Object> attributes) {
        this.attributes = Preconditions.checkNotNull(attributes);
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

}

/*
 * Wraps a list of associated artifacts for REST output, keeping the list as passed, with no
 * copying and no null check.
 */
package com.selvovo.services.rest.model;

import java.util.List;

public class RestArtifactAssociation {
    private final List<RestAssociatedArtifact> associatedArtifacts;

    public RestArtifactAssociation(List<RestAssociatedArtifact> associatedArtifacts) {
        this.associatedArtifacts = associatedArtifacts;
    }

    public List<RestAssociatedArtifact> getAssociatedArtifacts() {
        return associatedArtifacts;
    }

}

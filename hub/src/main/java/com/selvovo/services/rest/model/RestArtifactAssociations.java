/*
 * Holds the repositories and artifact associations of an upload as two lists, each copied into an
 * immutable Guava list at construction. Later edits to the caller's lists do not show here, and
 * the returned lists reject modification. A null list or a null element makes ImmutableList.copyOf
 * throw NullPointerException.
 */
package com.selvovo.services.rest.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The model for artifact association uploads: repositories and the artifact associations between them.
 */
public class RestArtifactAssociations {

    /**
     * Attribute names, spelled the same as the two list fields below.
     */
    public static final String REPOSITORIES_ATTRIBUTE = "repositories";
    public static final String ARTIFACT_ASSOCIATIONS_ATTRIBUTE = "artifactAssociations";

    private final List<RestRepositoryHandle> repositories;
    private final List<RestArtifactAssociation> artifactAssociations;

    public RestArtifactAssociations(List<RestRepositoryHandle> repositories,
            List<RestArtifactAssociation> artifactAssociations) {
        super();
        this.repositories = ImmutableList.copyOf(repositories);
        this.artifactAssociations = ImmutableList.copyOf(artifactAssociations);
    }

    public List<RestRepositoryHandle> getRepositories() {
        return repositories;
    }

    public List<RestArtifactAssociation> getArtifactAssociations() {
        return artifactAssociations;
    }
}

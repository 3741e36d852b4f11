/*
 * Summary of one artifact association upload: six counts fixed at construction, plus an id
 * assigned afterwards. The counts are stored as given, with no check that they are non-negative or
 * consistent with one another. The id is null until setId is called, so getId returns null before
 * that.
 */
package com.selvovo.services.rest.model;

public class RestArtifactAssociationUpload {

    private final int artifactAssociations;
    private final int artifactAssociationsWithError;
    private final int artifactsWithState;
    private final int artifactsMissingState;
    private final int artifactsWithConflictingState;
    private final int artifactsWithInvalidState;

    /**
     * The only mutable field; it stays null until setId assigns it.
     */
    private String id;

    public RestArtifactAssociationUpload(int artifactAssociations, int artifactAssociationsWithError,
            int artifactsWithState, int artifactsMissingState, int artifactsWithConflictingState,
            int artifactsWithInvalidState) {
        super();
        this.artifactAssociations = artifactAssociations;
        this.artifactAssociationsWithError = artifactAssociationsWithError;
        this.artifactsWithState = artifactsWithState;
        this.artifactsMissingState = artifactsMissingState;
        this.artifactsWithConflictingState = artifactsWithConflictingState;
        this.artifactsWithInvalidState = artifactsWithInvalidState;
    }

    /**
     * Returns this so the id can be chained straight after the constructor, for example new
     * RestArtifactAssociationUpload(10, 1, 8, 1, 0, 1).setId(id).
     */
    public RestArtifactAssociationUpload setId(String id) {
        this.id = id;
        return this;
    }

    public String getId() {
        return id;
    }

    public int getArtifactAssociations() {
        return artifactAssociations;
    }

    public int getArtifactAssociationsWithError() {
        return artifactAssociationsWithError;
    }

    public int getArtifactsWithState() {
        return artifactsWithState;
    }

    public int getArtifactsMissingState() {
        return artifactsMissingState;
    }

    public int getArtifactsWithConflictingState() {
        return artifactsWithConflictingState;
    }

    public int getArtifactsWithInvalidState() {
        return artifactsWithInvalidState;
    }

}

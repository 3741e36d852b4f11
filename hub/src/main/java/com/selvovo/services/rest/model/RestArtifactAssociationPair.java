package com.selvovo.services.rest.model;

import com.selvovo.services.rest.model.api.RestArtifactHandleWithDetails;

import java.time.Instant;

/**
 * One relationship between a right-side and left-side artifact.
 */
public class RestArtifactAssociationPair {

    /**
     *
     * @return identifier of the pair
     */
    public String getPairId() {
        return pairId;
    }

    /**
     *
     * @return integrationId this relationship involves.
     */
    public String getIntegrationId() {
        return integrationId;
    }

    /**
     *
     * @return the left-hand side artifact for the pair of relationship
     */
    public RestArtifactHandleWithDetails getArtifact() {
        return artifact;
    }

    /**
     *
     * @return the artifact associated with {@link #getArtifact()}
     */
    public RestArtifactHandleWithDetails getAssociatedArtifact() {
        return associatedArtifact;
    }

    /**
     * @return creation time of this association
     */
    public Instant getCreationTime() {
        return creationTime;
    }

    /**
     * @return last time this pair association was processed by the flow.
     */
    public Instant getLastProcessedTime() {
        return lastProcessedTime;
    }

    /**
     * @return true if this pair is orphaned
     */
    public boolean isOrphanedPair() {
        return isOrphanedPair;
    }

    /**
     * All fields are final and set only by the constructor, so a pair cannot change after it is
     * built.
     */
    private final String pairId;
    private final String integrationId;
    private final RestArtifactHandleWithDetails artifact;
    private final RestArtifactHandleWithDetails associatedArtifact;
    private final Instant creationTime;
    private final Instant lastProcessedTime;
    private final boolean isOrphanedPair;

    /**
     * Stores every argument as given, with no null checks; artifact is the left-hand side and
     * associatedArtifact the artifact it is paired with.
     */
    public RestArtifactAssociationPair(String pairId, String integrationId, RestArtifactHandleWithDetails artifact,
            RestArtifactHandleWithDetails associatedArtifact, Instant creationTime, Instant lastProcessedTime,
            boolean isOrphanedPair) {
        super();
        this.pairId = pairId;
        this.integrationId = integrationId;
        this.artifact = artifact;
        this.associatedArtifact = associatedArtifact;
        this.creationTime = creationTime;
        this.lastProcessedTime = lastProcessedTime;
        this.isOrphanedPair = isOrphanedPair;
    }

}

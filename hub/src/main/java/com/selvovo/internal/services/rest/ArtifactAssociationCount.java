/*
 * Accumulates counts while artifact associations from an upload are validated and turns them into
 * a RestArtifactAssociationUpload summary. The counters are AtomicIntegers, so concurrent
 * increments are not lost. toRestUpload reads each counter separately rather than taking them as
 * one snapshot.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;
import com.selvovo.hub.state.transfer.imports.ArtifactAssociationValidationResult;
import com.selvovo.services.rest.model.RestArtifactAssociationUpload;

import java.util.concurrent.atomic.AtomicInteger;

class ArtifactAssociationCount {

    private final AtomicInteger artifactsWithState = new AtomicInteger();
    private final AtomicInteger artifactsMissingState = new AtomicInteger();
    private final AtomicInteger artifactsWithConflictingState = new AtomicInteger();
    private final AtomicInteger artifactsWithInvalidState = new AtomicInteger();
    private final AtomicInteger artifactAssociations = new AtomicInteger();
    private final AtomicInteger associationsWithError = new AtomicInteger();

    void encounteredAssociation() {
        artifactAssociations.getAndIncrement();
    }

    /**
     * The arguments must stay in the order of the RestArtifactAssociationUpload constructor:
     * associations, associations with error, then artifacts with state, missing, conflicting and
     * invalid.
     */
    RestArtifactAssociationUpload toRestUpload() {
        return new RestArtifactAssociationUpload(artifactAssociations.get(), associationsWithError.get(), artifactsWithState.get(), artifactsMissingState.get(), artifactsWithConflictingState.get(), artifactsWithInvalidState.get());
    }

    /**
     * Increments the counters associated with the status of the referenced artifacts
     */
    void countArtifactStatus(ArtifactAssociationValidationResult validationResults) {
        // Each call counts two artifacts, left and right, so the four artifact counters together
        // grow by two per validation result.
        countStatus(validationResults.getLeftArtifactStatus());
        countStatus(validationResults.getRightArtifactStatus());
    }

    void encounteredAssociationError() {
        associationsWithError.getAndIncrement();
    }

    int getEncounteredAssociations() {
        return artifactAssociations.get();
    }

    /**
     * Increments the counters associated with the status of the association itself
     */
    void countAssociationConflict(ArtifactAssociationValidationResult validationResult) {
        // Shares the associationsWithError counter with encounteredAssociationError, so
        // conflicting existing associations and reported errors add up to one number.
        if (validationResult.getExistingAssociationStatus() == ArtifactAssociationValidationResult.ExistingAssociationStatus.CONFLICTING) {
            associationsWithError.getAndIncrement();
        }
    }

    /**
     * A null status throws from checkNotNull. VALID, CONFLICTING and INVALID each have their own
     * counter, and any other status value is counted as missing state.
     */
    private void countStatus(ArtifactAssociationValidationResult.ArtifactStatus artifactStatus) {
        Preconditions.checkNotNull(artifactStatus);

        if (artifactStatus == ArtifactAssociationValidationResult.ArtifactStatus.VALID) {
            artifactsWithState.getAndIncrement();
        } else if (artifactStatus == ArtifactAssociationValidationResult.ArtifactStatus.CONFLICTING) {
            artifactsWithConflictingState.getAndIncrement();
        } else if (artifactStatus == ArtifactAssociationValidationResult.ArtifactStatus.INVALID) {
            artifactsWithInvalidState.getAndIncrement();
        } else {
            artifactsMissingState.getAndIncrement();
        }
    }
}

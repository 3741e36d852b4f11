/*
 * Records, for one artifact joint id, whether the joint can emit test steps and whether those
 * steps carry stable identifiers.
 */
package com.selvovo.services.rest.model;

import lombok.NonNull;

public class RestArtifactJointCapabilities {
    @NonNull
    private final String artifactJointId;

    public @NonNull String getArtifactJointId() {
        return artifactJointId;
    }

    public boolean isSupportsEmittingTestSteps() {
        return supportsEmittingTestSteps;
    }

    public boolean isSupportsTestStepsWithStableIdentifier() {
        return supportsTestStepsWithStableIdentifier;
    }

    private final boolean supportsEmittingTestSteps;
    private final boolean supportsTestStepsWithStableIdentifier;

    public RestArtifactJointCapabilities(@NonNull String artifactJointId, boolean supportsEmittingTestSteps,
            boolean supportsTestStepsWithStableIdentifier) {
        super();
        // A null id is rejected here with NullPointerException, so getArtifactJointId never
        // returns null on a constructed instance. The two flags are primitives and need no check.
        if (artifactJointId == null) {
            throw new NullPointerException("artifactJointId is marked non-null but is null");
        }
        this.artifactJointId = artifactJointId;
        this.supportsEmittingTestSteps = supportsEmittingTestSteps;
        this.supportsTestStepsWithStableIdentifier = supportsTestStepsWithStableIdentifier;
    }

}

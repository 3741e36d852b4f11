/*
 * Pairs the synchronization plan for the source artifact with the one for the target artifact;
 * both must be non-null at construction, which otherwise throws NullPointerException, and neither
 * changes afterwards.
 */
package com.selvovo.internal.hub.sync.services;

import com.google.common.base.Preconditions;

class SynchronizationPlan {

    private final ArtifactSynchronizationPlan sourcePlan;

    private final ArtifactSynchronizationPlan targetPlan;

    public SynchronizationPlan(ArtifactSynchronizationPlan sourcePlan, ArtifactSynchronizationPlan targetPlan) {
        this.sourcePlan = Preconditions.checkNotNull(sourcePlan);
        this.targetPlan = Preconditions.checkNotNull(targetPlan);
    }

    public ArtifactSynchronizationPlan getSourcePlan() {
        return sourcePlan;
    }

    public ArtifactSynchronizationPlan getTargetPlan() {
        return targetPlan;
    }
}

/*
 * Bundles the three inputs a state transition needs: the source logical artifact, the current
 * target artifact, and the artifact-to-model mapping. Instances are immutable and built through
 * create. withTargetArtifact returns a new context with an updated target, but only when that
 * target has the same handle as the current one. This keeps every context derived from one create
 * call on the same target artifact while its state changes.
 */
package com.selvovo.hub.mapping.statetransition;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;

/**
 * Captures information necessary to apply state transitions to a target artifact.
 */
public class ArtifactStateTransitionContext {

    private final LogicalArtifact sourceArtifact;
    private final Artifact targetArtifact;
    private final ArtifactAndModelMapping artifactAndModelMapping;

    /**
     * The entityMappingModel argument becomes the artifactAndModelMapping; the private constructor
     * null-checks all three arguments and throws NullPointerException with a message naming the
     * missing one.
     */
    public static ArtifactStateTransitionContext create(final LogicalArtifact sourceArtifact,
            final Artifact targetArtifact, final ArtifactAndModelMapping entityMappingModel) {
        return new ArtifactStateTransitionContext(sourceArtifact, targetArtifact, entityMappingModel);
    }

    public ArtifactStateTransitionContext withTargetArtifact(final Artifact targetArtifact) {
        // The null check runs before the handle comparison so a null argument fails with the
        // targetArtifact message rather than inside toHandle().
        checkTargetArtifact(targetArtifact);
        // A target with a different handle throws IllegalArgumentException, and no new context is
        // created.
        Preconditions.checkArgument(targetArtifact.toHandle().equals(this.targetArtifact.toHandle()),
                "Updated targetArtifact must have the same handle as the current targetArtifact");
        return new ArtifactStateTransitionContext(sourceArtifact, targetArtifact, artifactAndModelMapping);
    }

    public Artifact getTargetArtifact() {
        return targetArtifact;
    }

    public LogicalArtifact getSourceArtifact() {
        return sourceArtifact;
    }

    public ArtifactAndModelMapping getArtifactAndModelMapping() {
        return artifactAndModelMapping;
    }

    private ArtifactStateTransitionContext(final LogicalArtifact sourceArtifact, final Artifact targetArtifact,
            final ArtifactAndModelMapping artifactAndModelMapping) {
        this.sourceArtifact = Preconditions.checkNotNull(sourceArtifact, "Must provide a sourceArtifact");
        this.targetArtifact = checkTargetArtifact(targetArtifact);
        this.artifactAndModelMapping = Preconditions.checkNotNull(artifactAndModelMapping,
                "Must provide an artifactAndModelMapping");
    }

    /**
     * Returns its argument so it can be used both inline in the constructor and as a plain check
     * in withTargetArtifact.
     */
    private Artifact checkTargetArtifact(final Artifact targetArtifact) {
        return Preconditions.checkNotNull(targetArtifact, "Must provide a targetArtifact");
    }
}

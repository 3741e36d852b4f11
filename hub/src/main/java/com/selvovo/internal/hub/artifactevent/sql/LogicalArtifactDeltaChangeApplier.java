/*
 * Applies one artifact handle change to both sides of a logical artifact delta and rebuilds the
 * delta only when something changed. Each side is passed to LogicalArtifactChangeApplier
 * separately, and any side that change left alone is kept as it was.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.google.common.base.Preconditions;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.repository.artifact.change.ArtifactHandleChange;
import com.selvovo.services.artifact.LogicalArtifactChangeApplier;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class LogicalArtifactDeltaChangeApplier {
    private final LogicalArtifactChangeApplier artifactChangeApplier;

    @Inject
    public LogicalArtifactDeltaChangeApplier(LogicalArtifactChangeApplier artifactChangeApplier) {
        this.artifactChangeApplier = Preconditions.checkNotNull(artifactChangeApplier);
    }

    /**
     * Example: if the change touches only the original artifact, the result pairs the untouched
     * delta artifact with the changed original.
     */
    public Optional<LogicalArtifactDelta> apply(ArtifactHandleChange change, LogicalArtifactDelta delta) {
        Optional<LogicalArtifact> changedDeltaArtifact = artifactChangeApplier.apply(change, delta.getArtifact());
        Optional<LogicalArtifact> changedOriginalArtifact = artifactChangeApplier.apply(change,
                delta.getOriginalArtifact());

        // if both artifacts were unchanged, return
        // otherwise ensure both are non-null (calling orElse on the
        // other) then create the resulting delta
        if (!changedDeltaArtifact.isPresent() && !changedOriginalArtifact.isPresent()) {
            return Optional.empty();
        }

        LogicalArtifact deltaArtifact = changedDeltaArtifact.orElse(delta.getArtifact());
        LogicalArtifact originalArtifact = changedOriginalArtifact.orElse(delta.getOriginalArtifact());

        return Optional.of(LogicalArtifactDelta.create(deltaArtifact, originalArtifact));
    }
}

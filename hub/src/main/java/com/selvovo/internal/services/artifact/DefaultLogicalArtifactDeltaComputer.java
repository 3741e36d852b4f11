/*
 * Builds a logical artifact delta for an integration by comparing the current artifact with the
 * version last stored for the same handle. When no handle is given or storage holds nothing for
 * it, the delta is built from the current artifact alone.
 */
package com.selvovo.internal.services.artifact;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.integration.Integration;
import com.selvovo.services.artifact.LogicalArtifactDeltaComputer;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class DefaultLogicalArtifactDeltaComputer extends LogicalArtifactDeltaComputer {

    private final ArtifactStorageService artifactStorageService;

    @Inject
    DefaultLogicalArtifactDeltaComputer(ArtifactStorageService artifactStorageService) {
        this.artifactStorageService = Preconditions.checkNotNull(artifactStorageService);
    }

    @Override
    public LogicalArtifactDelta computeDelta(Integration integration, @Nullable ArtifactHandle artifactHandle,
            LogicalArtifact currentArtifact) {
        Preconditions.checkNotNull(integration, "Must provide an integration.");
        Preconditions.checkNotNull(currentArtifact, "Must provide a currentArtifact.");
        LogicalArtifact previousArtifact;
        // The assignment inside the condition runs only when the handle is non-null, so a null
        // handle goes straight to the single-argument create without querying storage.
        if (artifactHandle != null
                && (previousArtifact = getLastProcessedArtifact(integration, artifactHandle)) != null) {
            return LogicalArtifactDelta.create(currentArtifact, previousArtifact);
        } else {
            return LogicalArtifactDelta.create(currentArtifact);
        }
    }

    @Nullable
    private LogicalArtifact getLastProcessedArtifact(Integration integration, ArtifactHandle artifactHandle) {
        // An empty storage result becomes null, which computeDelta treats as having no previous
        // version.
        return artifactStorageService.retrieveLogicalArtifact(integration, artifactHandle).orElse(null);
    }

}

/*
 * Immutable result of creating an artifact: the handle of the new artifact plus a non-empty list
 * of deltas, both checked for null when the object is built.
 */
package com.selvovo.services.collection;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;

import java.util.List;

public class ArtifactCreationResult {
    private final ArtifactHandle artifactHandle;
    private final List<ArtifactDelta> artifactDeltas;

    /**
     * The deltas are copied into an ImmutableList, so later changes to the caller's list do not
     * show through. A null argument fails with NullPointerException first, and an empty list then
     * fails with IllegalArgumentException.
     */
    protected ArtifactCreationResult(ArtifactHandle artifactHandle, List<ArtifactDelta> artifactDeltas) {
        this.artifactHandle = checkNotNull(artifactHandle);
        this.artifactDeltas = ImmutableList.copyOf(checkNotNull(artifactDeltas));
        checkArgument(!artifactDeltas.isEmpty());
    }

    public ArtifactHandle getArtifactHandle() {
        return artifactHandle;
    }

    public List<ArtifactDelta> getArtifactDeltas() {
        return artifactDeltas;
    }

}

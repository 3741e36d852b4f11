/*
 * Builds the unchecked exception raised when an artifact links to another artifact that has not
 * yet been synchronized, with a message naming both by their display strings.
 */
package com.selvovo.internal.hub.sync.testmanagement;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;

import java.text.MessageFormat;

public class PreviousArtifactNotSynchronizedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public PreviousArtifactNotSynchronizedException(Artifact artifact, ArtifactHandle dependentArtifactHandle) {
        super(computeMessage(artifact, dependentArtifactHandle));
    }

    private static String computeMessage(Artifact artifact, ArtifactHandle dependentArtifactHandle) {
        // MessageFormat fills {0} with the display string of the artifact's own handle and {1}
        // with the display string of the handle it depends on.
        return MessageFormat.format(
                "Artifact \"{0}\" cannot be synchronized as the artifact it depends on ({1}) has not been synchronized.",
                artifact.toHandle().getDisplayString(), dependentArtifactHandle.getDisplayString());
    }
}

/*
 * Abstract computation of a logical artifact's delta within an integration. The old artifact
 * handle may be null; under the package default, the other arguments and the result are non-null.
 */
package com.selvovo.services.artifact;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.integration.Integration;

import org.eclipse.jdt.annotation.Nullable;

public abstract class LogicalArtifactDeltaComputer {

    public abstract LogicalArtifactDelta computeDelta(Integration integration, @Nullable ArtifactHandle oldArtifactHandle,
            LogicalArtifact artifact);

}

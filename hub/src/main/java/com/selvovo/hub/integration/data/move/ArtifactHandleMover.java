/*
 * Contract for moving the artifact a handle names out of a source integration, yielding the
 * resulting handle as an Optional.
 */
package com.selvovo.hub.integration.data.move;

import com.selvovo.artifacts.ArtifactHandle;

import java.util.Optional;

public interface ArtifactHandleMover {

    Optional<ArtifactHandle> moveArtifactHandleToRepository(String sourceIntegrationId,
            ArtifactHandle artifactHandle,
            MoveIntegrationDataModel model);
}

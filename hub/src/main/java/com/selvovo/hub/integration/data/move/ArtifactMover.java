/*
 * Contract for moving one stored artifact under a move model with a given migration service,
 * returning the moved artifact as an Optional.
 */
package com.selvovo.hub.integration.data.move;

import com.selvovo.artifacts.migration.MigrationService;
import com.selvovo.hub.artifact.StoredArtifact;

import java.util.Optional;

public interface ArtifactMover {

    Optional<StoredArtifact> moveArtifactToRepository(StoredArtifact storedArtifact,
            MoveIntegrationDataModel model,
            MigrationService migrationService);
}

/*
 * Moves a stored artifact only when a target repository handle can be computed for it under the
 * given model. The target computer decides both eligibility and destination. When it returns
 * empty, nothing is moved and the result is empty. Otherwise StoredArtifactMover performs the move
 * with the supplied migration service, and its result is returned.
 */
package com.selvovo.internal.hub.integration.data.move;

import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.migration.MigrationService;
import com.selvovo.hub.artifact.StoredArtifact;
import com.selvovo.hub.artifact.StoredArtifactMover;
import com.selvovo.hub.integration.data.move.ArtifactMover;
import com.selvovo.hub.integration.data.move.MoveIntegrationDataModel;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DefaultArtifactMover implements ArtifactMover {

    private final MoveIntegrationDataTargetComputer moveIntegrationDataTargetComputer;
    private final StoredArtifactMover storedArtifactMover;

    @Inject
    public DefaultArtifactMover(MoveIntegrationDataTargetComputer moveIntegrationDataTargetComputer,
            StoredArtifactMover storedArtifactMover) {
        this.moveIntegrationDataTargetComputer = moveIntegrationDataTargetComputer;
        this.storedArtifactMover = storedArtifactMover;
    }

    @Override
    public Optional<StoredArtifact> moveArtifactToRepository(StoredArtifact storedArtifact,
            MoveIntegrationDataModel model,
            MigrationService migrationService) {
        Optional<ArtifactRepositoryHandle> targetRepositoryHandle =
                moveIntegrationDataTargetComputer.targetRepositoryHandleIfMoving(model, storedArtifact);
        // Optional.map runs the move at most once and only for a present handle. A null result
        // from the mover also becomes empty.
        return targetRepositoryHandle
                .map(artifactRepositoryHandle -> storedArtifactMover
                        .moveStoredArtifactToRepository(storedArtifact, migrationService, artifactRepositoryHandle));
    }
}

/*
 * Spring component that holds the collaborators ArtifactStorageMoveIntegrationTransformer needs
 * and builds one transformer per move request, bound to that request's list of move models.
 */
package com.selvovo.internal.services.sql.artifact.store;

import com.selvovo.hub.artifact.StoredArtifactFactory;
import com.selvovo.hub.integration.data.move.ArtifactMover;
import com.selvovo.hub.integration.data.move.MigrationServiceRetriever;
import com.selvovo.hub.integration.data.move.MoveIntegrationDataModel;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ArtifactStorageMoveIntegrationTransformerFactory {
    private final MigrationServiceRetriever migrationServiceRetriever;
    private final ArtifactMover artifactMover;
    private final StoredArtifactFactory storedArtifactFactory;

    public ArtifactStorageMoveIntegrationTransformerFactory(MigrationServiceRetriever migrationServiceRetriever,
            ArtifactMover artifactMover, StoredArtifactFactory storedArtifactFactory) {
        this.migrationServiceRetriever = migrationServiceRetriever;
        this.artifactMover = artifactMover;
        this.storedArtifactFactory = storedArtifactFactory;
    }
    /**
     * Each call returns a new transformer. The collaborators are shared by reference, while the
     * transformer's constructor copies the models list, so one factory can serve several moves
     * with different model lists.
     */
    public ArtifactStorageMoveIntegrationTransformer create(List<MoveIntegrationDataModel> models) {
        return new ArtifactStorageMoveIntegrationTransformer(migrationServiceRetriever, artifactMover,
                storedArtifactFactory, models);
    }

}

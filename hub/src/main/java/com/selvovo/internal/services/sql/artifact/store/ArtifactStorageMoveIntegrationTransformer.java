/*
 * Moves stored artifacts from a source integration into a target integration, as a transformer
 * over SQL artifact storage migrator entries. For each entry, the first MoveIntegrationDataModel
 * whose target integration id equals the entry's integration id is chosen. That model's source id
 * selects a migration service, and ArtifactMover relocates the artifact after
 * StoredArtifactFactory wraps it with the entry's handle. The entry is rebuilt with the moved
 * artifact's handle and wrapped artifact, and it keeps its reference id, integration id and
 * logical artifact.
 */
package com.selvovo.internal.services.sql.artifact.store;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.artifact.StoredArtifactFactory;
import com.selvovo.hub.integration.data.move.ArtifactMover;
import com.selvovo.hub.integration.data.move.MigrationServiceRetriever;
import com.selvovo.hub.integration.data.move.MoveIntegrationDataModel;
import com.selvovo.hub.sql.migration.SqlStorageServiceMigratorTransformer;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

public class ArtifactStorageMoveIntegrationTransformer extends
        SqlStorageServiceMigratorTransformer<SqlArtifactStorageMigratorEntry> {
    private final MigrationServiceRetriever migrationServiceRetriever;
    private final ArtifactMover artifactMover;
    private final StoredArtifactFactory storedArtifactFactory;
    private final List<MoveIntegrationDataModel> models;

    public ArtifactStorageMoveIntegrationTransformer(MigrationServiceRetriever migrationServiceRetriever,
            ArtifactMover artifactMover, StoredArtifactFactory storedArtifactFactory,
            List<MoveIntegrationDataModel> models) {
        this.migrationServiceRetriever = migrationServiceRetriever;
        this.artifactMover = artifactMover;
        this.storedArtifactFactory = storedArtifactFactory;
        // The models are copied into an immutable list, so later changes to the caller's list
        // cannot alter which model an entry matches.
        this.models = ImmutableList.copyOf(models);
    }

    @Override
    public Function<SqlArtifactStorageMigratorEntry, Optional<SqlArtifactStorageMigratorEntry>> transform() {
        // Models are matched in list order, and only the first match counts, so with two models
        // for the same target only the earlier one is ever applied. An entry with no matching
        // model gets an empty result.
        return entry -> models.stream().filter(model -> entry.integrationId.equals(model.getTargetIntegrationId()))
                .findFirst().flatMap(model -> applyMoveIntegrationModel(model, entry));
    }

    private Optional<SqlArtifactStorageMigratorEntry> applyMoveIntegrationModel(MoveIntegrationDataModel model,
            SqlArtifactStorageMigratorEntry entry) {
        // Any empty step in this chain yields no entry for this record: no migration service for
        // the source id, or no artifact returned by the mover.
        return migrationServiceRetriever.getMigrationService(model.getSourceIntegrationId())
                .flatMap(
                        service -> artifactMover.moveArtifactToRepository(
                                storedArtifactFactory.create(entry.artifact, entry.artifactHandle), model, service))
                .map(
                        newStoredArtifact -> new SqlArtifactStorageMigratorEntry(false,
                                entry.artifactReferenceId, 
                                newStoredArtifact.getHandle(),
                                entry.integrationId, newStoredArtifact.getWrappedArtifact(), entry.logicalArtifact));

    }
}

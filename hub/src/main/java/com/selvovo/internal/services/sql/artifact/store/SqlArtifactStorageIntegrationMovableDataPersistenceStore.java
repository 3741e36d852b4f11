/*
 * Moves SQL-stored artifacts as part of moving integration data, during the FINAL move phase.
 * moveData builds statements from every model's target integration id and runs a single migration
 * pass. It uses a move transformer bound to the same models, so the transformer can find each
 * entry's model by that entry's integration id.
 */
package com.selvovo.internal.services.sql.artifact.store;

import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.hub.integration.data.move.IntegrationMovableDataPersistenceStore;
import com.selvovo.hub.integration.data.move.MoveIntegrationDataModel;
import com.selvovo.metrics.MetricsName;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class SqlArtifactStorageIntegrationMovableDataPersistenceStore implements IntegrationMovableDataPersistenceStore {

    private static final MetricsName METRICS_BASE =
        MetricsName.name(SqlArtifactStorageIntegrationMovableDataPersistenceStore.class);

    private final ArtifactStorageMoveIntegrationTransformerFactory transformerFactory;
    private final SqlArtifactStorageMigrator artifactMigrator;

    @Inject
    SqlArtifactStorageIntegrationMovableDataPersistenceStore(
        ArtifactStorageMoveIntegrationTransformerFactory transformerFactory, SqlArtifactStorageMigrator artifactMigrator) {
        this.transformerFactory = transformerFactory;
        this.artifactMigrator = artifactMigrator;
    }

    @Override
    public void moveData(ProgressTracker progressTracker, List<MoveIntegrationDataModel> models) {

        // Target ids are collected in model order, which matches the transformer's lookup by
        // target id; an empty models list gives an empty id list.
        SqlArtifactStorageMigratorStatements statements = new SqlArtifactStorageMigratorStatements(
            models.stream().map(MoveIntegrationDataModel::getTargetIntegrationId).collect(Collectors.toList()));

        ArtifactStorageMoveIntegrationTransformer transformer = transformerFactory.create(models);

        // Unlike the handle-change store, all target integrations share one pass and the caller's
        // tracker directly, without per-integration subtasks.
        artifactMigrator.migrate(METRICS_BASE, progressTracker, statements, transformer);

    }

    @Override
    public MovePhase getPhase() {
        return MovePhase.FINAL;
    }

}

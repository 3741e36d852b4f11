/*
 * Moves stored artifact events from source integrations to target integrations. moveData gathers
 * every model's source id into one set of migrator statements and runs SqlArtifactEventMigrator
 * once with a transformer. For each row read, the transformer picks the first model whose source
 * id matches the row's integration id. It relocates the event's artifact handle with
 * ArtifactHandleMover and returns an entry that carries the moved handle and the model's target
 * integration id. A row with no matching model, no handle, or a handle the mover cannot move
 * yields an empty Optional.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.hub.integration.data.move.ArtifactHandleMover;
import com.selvovo.hub.integration.data.move.IntegrationMovableDataPersistenceStore;
import com.selvovo.hub.integration.data.move.MoveIntegrationDataModel;
import com.selvovo.hub.sql.migration.SqlStorageServiceMigratorTransformer;
import com.selvovo.metrics.MetricsName;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class SqlArtifactEventIntegrationMovableDataPersistenceStore implements IntegrationMovableDataPersistenceStore {
    private static final MetricsName METRICS_BASE = MetricsName
            .name(SqlArtifactEventIntegrationMovableDataPersistenceStore.class);

    private final ArtifactHandleMover artifactHandleMover;
    private final SqlArtifactEventMigrator eventMigrator;

    @Inject
    public SqlArtifactEventIntegrationMovableDataPersistenceStore(ArtifactHandleMover artifactHandleMover,
            SqlArtifactEventMigrator eventMigrator) {
        this.artifactHandleMover = artifactHandleMover;
        this.eventMigrator = eventMigrator;
    }

    @Override
    public void moveData(ProgressTracker progressTracker, List<MoveIntegrationDataModel> models) {
        // All source ids go into a single IN clause, so one migration pass covers every model in
        // the list.
        SqlArtifactEventMigratorStatements statements = new SqlArtifactEventMigratorStatements(models.stream()
                .map(MoveIntegrationDataModel::getSourceIntegrationId).collect(Collectors.toList()));
        eventMigrator.migrate(METRICS_BASE, progressTracker, statements, createTransformer(models));
    }

    private SqlStorageServiceMigratorTransformer<SqlArtifactEventMigratorEntry> createTransformer(
            List<MoveIntegrationDataModel> models) {
        return new SqlStorageServiceMigratorTransformer<SqlArtifactEventMigratorEntry>() {
            @Override
            public Function<SqlArtifactEventMigratorEntry, Optional<SqlArtifactEventMigratorEntry>> transform() {
                // If two models share a source id, only the first one in list order is applied.
                return (entry) -> models
                        .stream()
                        .filter((model) -> entry.integrationId.equals(model.getSourceIntegrationId()))
                        .findFirst()
                        .flatMap(
                                (model) -> computeMovedArtifactHandle(entry, model).map(
                                        (handle) -> createMovedEntry(entry, model, handle)));
            }
        };
    }

    /**
     * The artifact changes and error are kept unchanged, and the entry is not marked for deletion,
     * so the migrator's update writes the new INTEGRATION_ID onto the same row.
     */
    private SqlArtifactEventMigratorEntry createMovedEntry(SqlArtifactEventMigratorEntry entry,
            MoveIntegrationDataModel model, ArtifactHandle movedArtifactHandle) {
        return new SqlArtifactEventMigratorEntry(entry.event.withArtifactHandle(movedArtifactHandle),
                entry.artifactChanges, entry.error, model.getTargetIntegrationId(), false);
    }

    /**
     * Yields empty when the event has no handle, or when the mover returns empty for it.
     */
    private Optional<ArtifactHandle> computeMovedArtifactHandle(SqlArtifactEventMigratorEntry entry,
            MoveIntegrationDataModel model) {
        return entry.event.getArtifactHandle().flatMap(
                (handle) -> artifactHandleMover.moveArtifactHandleToRepository(model.getSourceIntegrationId(), handle,
                        model));
    }
}

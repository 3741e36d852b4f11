/*
 * Moves the artifact references of a batch of integrations to their target integrations. moveData
 * builds a statement set limited to the source integration IDs and counts the matching rows. Under
 * one progress total, it first deletes the target records that each move would overwrite, then
 * runs the manipulation service's migrate with an integration mover that rewrites each row.
 * Progress is split into one unit per model for the deletions and one unit per affected row for
 * the migration.
 */
package com.selvovo.internal.hub.artifact.sql;

import com.selvovo.hub.artifact.sql.ArtifactHandleKeySerializer;
import com.selvovo.hub.executor.Progress;
import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.hub.integration.data.move.ArtifactHandleMover;
import com.selvovo.hub.integration.data.move.IntegrationMovableDataPersistenceStore;
import com.selvovo.hub.integration.data.move.IntegrationMoveRoutesPersistenceService;
import com.selvovo.hub.integration.data.move.MoveIntegrationDataModel;
import com.selvovo.hub.sql.statement.SqlMultiParameterStringProvider;
import com.selvovo.metrics.MetricsName;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class SqlArtifactReferenceIntegrationMovableDataPersistenceStore implements IntegrationMovableDataPersistenceStore {

    /**
     * Base name under which the count and migrate calls record metrics.
     */
    private static final MetricsName METRICS_BASE = MetricsName
            .name(SqlArtifactReferenceIntegrationMovableDataPersistenceStore.class);

    private final SqlArtifactReferenceStorageManipulationService manipulationService;
    private final SqlArtifactReferenceIntegrationMoverFactory integrationMoverFactory;
    private final ArtifactHandleMover artifactHandleMover;
    private final ArtifactHandleKeySerializer handleKeySerializer;
    private final IntegrationMoveRoutesPersistenceService integrationMoveRoutesPersistenceService;

    @Inject
    SqlArtifactReferenceIntegrationMovableDataPersistenceStore(
            SqlArtifactReferenceStorageManipulationService manipulationService,
            ArtifactHandleMover artifactHandleMover,
            ArtifactHandleKeySerializer handleKeySerializer,
            SqlArtifactReferenceIntegrationMoverFactory integrationMoverFactory,
            IntegrationMoveRoutesPersistenceService integrationMoveRoutesPersistenceService) {
        this.manipulationService = manipulationService;
        this.artifactHandleMover = artifactHandleMover;
        this.handleKeySerializer = handleKeySerializer;
        this.integrationMoverFactory = integrationMoverFactory;
        this.integrationMoveRoutesPersistenceService = integrationMoveRoutesPersistenceService;
    }

    @Override
    public void moveData(ProgressTracker progressTracker, List<MoveIntegrationDataModel> models) {
        // One statement set covers all models at once, using the list of source IDs in model
        // order.
        SqlArtifactReferenceIntegrationMovableStorageStatements sql =
                new SqlArtifactReferenceIntegrationMovableStorageStatements(getSourceIntegrationIds(models));
        // The row count is taken before any change and also sizes the migration's progress
        // subtask.
        int numberOfAffectedRows = manipulationService.getNumberOfAffectedRows(METRICS_BASE, sql);
        // For example, two models and 500 matching rows give a total of 502: 2 for the deletions
        // and 500 for the moved rows.
        try (Progress progress = progressTracker.start(numberOfAffectedRows + models.size())) {
            // Deletions run first, so the overwritten target records for every model are removed
            // before any row is moved.
            deleteTargetRecordsToBeOverwritten(progress.trackSubtask(models.size()), models);
            // The migrate call is given the precomputed row count along with the statements and
            // the mover.
            manipulationService.migrate(METRICS_BASE,
                    progress.trackSubtask(numberOfAffectedRows),
                    sql,
                    numberOfAffectedRows,
                    createSqlArtifactReferenceIntegrationMover(models));
        }
    }

    private void deleteTargetRecordsToBeOverwritten(ProgressTracker progressTracker,
            List<MoveIntegrationDataModel> models) {
        // Each model completes one unit only after its deletion call returns; if a deletion
        // throws, the remaining models are skipped.
        try (Progress progress = progressTracker.start(models.size())) {
            for (MoveIntegrationDataModel model : models) {
                integrationMoveRoutesPersistenceService
                        .deleteTargetRecordsToBeOverwritten(model.getSourceIntegrationId(),
                                model.getTargetIntegrationId());
                progress.incrementWorkCompleted(1);
            }
        }
    }

    private SqlArtifactReferenceIntegrationMover createSqlArtifactReferenceIntegrationMover(
            List<MoveIntegrationDataModel> models) {
        return integrationMoverFactory.create(artifactHandleMover, handleKeySerializer, models);
    }

    /**
     * Source IDs keep model order, and duplicates are kept.
     */
    private List<String> getSourceIntegrationIds(List<MoveIntegrationDataModel> models) {
        return models.stream().map(MoveIntegrationDataModel::getSourceIntegrationId).collect(Collectors.toList());
    }

    /**
     * Statement set that selects and counts every artifact reference whose integration is one of
     * the given source IDs.
     */
    private static class SqlArtifactReferenceIntegrationMovableStorageStatements
            extends DefaultSqlArtifactReferenceStatements {

        private final List<String> sourceIntegrationIds;

        SqlArtifactReferenceIntegrationMovableStorageStatements(List<String> sourceIntegrationIds) {
            super(dataSource -> true); // matches any data source
            this.sourceIntegrationIds = sourceIntegrationIds;
        }

        @Override
        public String select() {
            // The IN list is a placeholder string generated from the ID list, and selectParameters
            // supplies that same list, so placeholders and values line up one to one.
            return "SELECT ID, INTEGRATION_ID, ARTIFACT_HANDLE_KEY, ARTIFACT_HANDLE, MIGRATING, ARTIFACT_NOT_FOUND "
                    + "FROM ARTIFACT_REFERENCE WHERE INTEGRATION_ID IN "
                    + SqlMultiParameterStringProvider.toParameterString(sourceIntegrationIds);
        }

        @Override
        public String count() {
            return "SELECT COUNT(*) FROM ARTIFACT_REFERENCE WHERE INTEGRATION_ID IN "
                    + SqlMultiParameterStringProvider.toParameterString(sourceIntegrationIds);
        }

        @Override
        public List<String> selectParameters() {
            // Count and select bind the same list, so the count matches the rows that select
            // returns.
            return sourceIntegrationIds;
        }

        @Override
        public List<String> countParameters() {
            return sourceIntegrationIds;
        }

        @Override
        public String removeByIntegrationId(int maxNumRows) {
            // Removal is not supported by this statement set, and any call throws.
            throw new UnsupportedOperationException();
        }
    }
}

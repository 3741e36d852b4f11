/*
 * Applies an artifact handle change to the stored artifact references of every integration that
 * the change affects. apply asks the consequence service for the affected integrations. For each
 * one it builds a statement set limited to that integration's ID and passes it to the manipulation
 * service's migrate, together with a new changer built from the change. Progress starts with one
 * unit per integration, and each migration reports into a one-unit subtask, so three affected
 * integrations give a total of three units.
 */
package com.selvovo.internal.hub.artifact.sql;

import com.selvovo.hub.executor.Progress;
import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.repository.artifact.change.ArtifactHandleChange;
import com.selvovo.hub.repository.artifact.change.ArtifactHandleChangeConsequenceService;
import com.selvovo.hub.repository.artifact.change.ArtifactHandleDataStore;
import com.selvovo.metrics.MetricsName;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class SqlArtifactReferenceArtifactHandleDataStore implements ArtifactHandleDataStore {

    /**
     * Base name under which the manipulation service records metrics for every migration started
     * here.
     */
    private static final MetricsName METRICS_BASE = MetricsName.name(SqlArtifactReferenceArtifactHandleDataStore.class);

    private final SqlArtifactReferenceStorageManipulationService manipulationService;
    private final SqlArtifactReferenceHandleChangerFactory handleChangerFactory;
    private final ArtifactHandleChangeConsequenceService artifactHandleChangeConsequenceService;

    @Inject
    public SqlArtifactReferenceArtifactHandleDataStore(
            SqlArtifactReferenceStorageManipulationService manipulationService,
            SqlArtifactReferenceHandleChangerFactory handleChangerFactory,
            ArtifactHandleChangeConsequenceService artifactHandleChangeConsequenceService) {
        this.manipulationService = manipulationService;
        this.handleChangerFactory = handleChangerFactory;
        this.artifactHandleChangeConsequenceService = artifactHandleChangeConsequenceService;
    }

    @Override
    public void apply(ArtifactHandleChange change, ProgressTracker progressTracker) {
        List<Integration> affectedIntegrations = artifactHandleChangeConsequenceService
                .getAffectedIntegrations(change);
        // The total is the number of integrations, not rows, so progress advances by whole
        // integrations whatever their row counts.
        try (Progress progress = progressTracker.start(affectedIntegrations.size())) {
            for (Integration integration : affectedIntegrations) {
                // A fresh statement set per integration binds that integration's ID as the only
                // query parameter, which limits the migration to its rows.
                SqlArtifactReferenceHandleArtifactDataStoreStatements statements =
                        new SqlArtifactReferenceHandleArtifactDataStoreStatements(
                                integration);
                // The factory is called once per integration, so each migration gets its own
                // changer for the same change.
                manipulationService.migrate(METRICS_BASE,
                        progress.trackSubtask(1),
                        statements,
                        handleChangerFactory.create(change));
            }
        }
    }

    /**
     * Narrows the default artifact reference statements to one integration: count and select both
     * filter on INTEGRATION_ID and share a single parameter list.
     */
    private static class SqlArtifactReferenceHandleArtifactDataStoreStatements
            extends DefaultSqlArtifactReferenceStatements {
        private final Integration integration;

        SqlArtifactReferenceHandleArtifactDataStoreStatements(Integration integration) {
            // The matcher accepts every data source, so this statement set is used regardless of
            // database type.
            super(dataSource -> true); // matches any data source
            this.integration = integration;
        }

        @Override
        public String count() {
            return "SELECT COUNT(*) FROM ARTIFACT_REFERENCE WHERE INTEGRATION_ID = ?";
        }

        @Override
        public String select() {
            return "SELECT ID, INTEGRATION_ID, ARTIFACT_HANDLE_KEY, ARTIFACT_HANDLE, MIGRATING, ARTIFACT_NOT_FOUND "
                    + "FROM ARTIFACT_REFERENCE WHERE INTEGRATION_ID = ?";
        }

        @Override
        public List<String> selectParameters() {
            return Collections.singletonList(integration.getId());
        }

        @Override
        public List<String> countParameters() {
            // Count and select bind the same single ID, so the count matches the rows that select
            // returns.
            return selectParameters();
        }

        @Override
        public String removeByIntegrationId(int maxNumRows) {
            // Removal is not supported by this statement set, and any call throws.
            throw new UnsupportedOperationException();
        }
    }

}

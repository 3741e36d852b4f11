/*
 * Migrates all artifact references of one integration in three steps, run as the callback passed
 * to lockForIntegrationDuringExecution for that integration's ID. The steps are a paged prepare
 * statement, then the row-by-row migration by the manipulation service with the migrator as
 * transformer, then a paged cleanup statement. A private statements subclass limits count and
 * select to the integration and takes the prepare and cleanup SQL from the injected support
 * statements. Prepare and cleanup each repeat a bounded update until it affects less than a full
 * page.
 */
package com.selvovo.internal.hub.artifact.sql;

import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.migration.IntegrationMigratablePersistenceStore;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlFunction;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.statement.SqlStatementSupport;
import com.selvovo.metrics.MetricsName;

import java.sql.PreparedStatement;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * {@link IntegrationMigratablePersistenceStore} implementation for SQL-persisted {@link ArtifactReference}s.
 */
@Component
class SqlArtifactReferenceMigratablePersistenceStore implements IntegrationMigratablePersistenceStore {
    private final DefaultSqlArtifactReferenceStorageService sqlArtifactReferenceStorageService;
    private final SqlArtifactReferenceStorageManipulationService manipulationService;
    private final SqlArtifactReferenceMigrator migrator;
    private final SqlOperationExecutor sqlExecutor;
    private final SqlArtifactReferenceMigrationSupportStatements supportStatements;

    @Inject
    SqlArtifactReferenceMigratablePersistenceStore(
            DefaultSqlArtifactReferenceStorageService sqlArtifactReferenceStorageService,
            SqlArtifactReferenceStorageManipulationService manipulationService,
            SqlArtifactReferenceMigrator migrator,
            SqlOperationExecutor sqlExecutor,
            SqlArtifactReferenceMigrationSupportStatements supportStatements) {
        this.sqlArtifactReferenceStorageService = sqlArtifactReferenceStorageService;
        this.manipulationService = manipulationService;
        this.migrator = migrator;
        this.sqlExecutor = sqlExecutor;
        this.supportStatements = supportStatements;
    }

    @Override
    public void migrate(Integration integration, ProgressTracker progressTracker) {
        sqlArtifactReferenceStorageService.lockForIntegrationDuringExecution(integration.getId(), () -> {
            // Built on each call because it holds the integration whose ID every statement binds
            // as its only parameter.
            SqlArtifactReferenceMigrationStatements statements = new SqlArtifactReferenceMigrationStatements(
                    integration, supportStatements);

            // Prepare finishes all its pages before any row is read. Cleanup runs only after
            // migrate returns normally. If migrate throws, cleanup is not reached.
            prepare(statements);

            manipulationService.migrate(METRICS_MIGRATE_BASE, progressTracker, statements, migrator);

            cleanup(statements);
        });
    }

    @Override
    public boolean supportsParallelMigration() {
        return false;
    }

    private void prepare(SqlArtifactReferenceMigrationStatements statements) {
        // Each pass asks for the prepare SQL sized to the current page and binds the integration
        // ID, the single select parameter, to its one placeholder. The update count from
        // executeUpdate is what executedPaged compares against the page size.
        executedPaged(pageSize -> sqlExecutor.execute(NamedSqlOperation.create(METRICS_MIGRATE_PREPARE,
                connection -> SqlStatementSupport.prepareStatement(connection, statements.prepare(pageSize),
                        executeStatementWithOneParameter(statements.selectParameters().get(0))))));
    }

    private void cleanup(SqlArtifactReferenceMigrationStatements statements) {
        // Mirrors prepare with the cleanup SQL and the cleanup metrics name, so both steps stop
        // under the same paging rule.
        executedPaged(pageSize -> sqlExecutor.execute(NamedSqlOperation.create(METRICS_MIGRATE_CLEANUP,
                connection -> SqlStatementSupport.prepareStatement(connection, statements.cleanup(pageSize),
                        executeStatementWithOneParameter(statements.selectParameters().get(0))))));
    }

    /**
     * Reads the page size once and calls the statement until it reports fewer affected rows than
     * that size. With 10000 per page, 25000 matching rows take three calls (10000, 10000, 5000).
     * Exactly 20000 rows also take three calls (10000, 10000, 0), because a full page never ends
     * the loop.
     */
    private void executedPaged(Function<Integer, Integer> statement) {
        int pageSize = getPageSize();

        // repeat while full pages are being updated
        while (statement.apply(pageSize) == pageSize) {
            // do nothing
        }
    }

    /**
     * Returns a function that binds the given value to the first placeholder and yields the
     * executeUpdate row count, which serves as the page result.
     */
    private SqlFunction<PreparedStatement, Integer> executeStatementWithOneParameter(String parameter) {
        return statement -> {
            statement.setString(1, parameter);
            return statement.executeUpdate();
        };
    }

    /**
     * The base name, with no extra segments, is passed to the migration step. Prepare and cleanup
     * report under child names of it, so the three steps appear as separate operations.
     */
    private static final MetricsName METRICS_MIGRATE_BASE = MetricsName
            .name(SqlArtifactReferenceMigratablePersistenceStore.class, new String[0]);
    static final MetricsName METRICS_MIGRATE_CLEANUP = MetricsName.name(METRICS_MIGRATE_BASE,
            new String[] { "cleanup" });
    static final MetricsName METRICS_MIGRATE_PREPARE = MetricsName.name(METRICS_MIGRATE_BASE,
            new String[] { "prepare" });

    private static final int PAGE_SIZE = 10000;

    /**
     * Package-private and not final, so a subclass in the same package can change the page size
     * that executedPaged reads.
     */
    int getPageSize() {
        return PAGE_SIZE;
    }

    /**
     * Reuses the default statements but narrows count and select to one integration and adds the
     * paged prepare and cleanup SQL from the support statements.
     */
    private static class SqlArtifactReferenceMigrationStatements extends DefaultSqlArtifactReferenceStatements {
        private final Integration integration;
        private final SqlArtifactReferenceMigrationSupportStatements supportStatements;

        SqlArtifactReferenceMigrationStatements(
                Integration integration,
                SqlArtifactReferenceMigrationSupportStatements supportStatements) {
            // Passes the superclass a lambda that returns true for any data source argument.
            super(dataSource -> true);

            this.integration = integration;
            this.supportStatements = supportStatements;
        }

        @Override
        public String count() {
            return "SELECT COUNT(*) FROM ARTIFACT_REFERENCE WHERE INTEGRATION_ID = ?";
        }

        /**
         * The column order here must match the indexes 1 to 6 read by the manipulation service's
         * readEntry.
         */
        @Override
        public String select() {
            return "SELECT ID, INTEGRATION_ID, ARTIFACT_HANDLE_KEY, ARTIFACT_HANDLE, MIGRATING, ARTIFACT_NOT_FOUND "
                    + "FROM ARTIFACT_REFERENCE WHERE INTEGRATION_ID = ?";
        }

        String prepare(int pageSize) {
            return supportStatements.prepare(pageSize);
        }

        String cleanup(int pageSize) {
            return supportStatements.cleanup(pageSize);
        }

        /**
         * A new single-element list holding the integration ID. Prepare and cleanup take element 0
         * of it as their bound parameter.
         */
        @Override
        public List<String> selectParameters() {
            return Collections.singletonList(integration.getId());
        }

        @Override
        public List<String> countParameters() {
            return selectParameters();
        }

        @Override
        public String removeByIntegrationId(int maxNumRows) {
            // should never be called - should be using the cleanup statement instead
            throw new UnsupportedOperationException();
        }
    }
}

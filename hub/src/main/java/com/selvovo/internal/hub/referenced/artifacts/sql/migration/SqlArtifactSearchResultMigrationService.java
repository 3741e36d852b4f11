/*
 * Empties the ARTIFACT_SEARCH_RESULT table as a one-step migration. migrate declares one unit of
 * work to the progress tracker, then runs a truncate through the injected SQL executor under a
 * named metric, then marks that unit done. No rows are copied or transformed; all existing data is
 * discarded.
 */
package com.selvovo.internal.hub.referenced.artifacts.sql.migration;

import com.selvovo.hub.executor.Progress;
import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.hub.migration.MigratablePersistenceStore;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.statement.DefaultSqlStatements;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.metrics.MetricsName;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class SqlArtifactSearchResultMigrationService implements MigratablePersistenceStore {

    public static class ArtifactSearchResultMigrationSqlStatements extends DefaultSqlStatements {
        String dropAllData() {
            return "TRUNCATE TABLE ARTIFACT_SEARCH_RESULT";
        }
    }

    /**
     * Names the truncate operation handed to the executor.
     */
    private static final MetricsName DROP_ALL_DATA = MetricsName.name(SqlArtifactSearchResultMigrationService.class,
            "dropAllData");

    private final SqlOperationExecutor sqlExecutor;

    private final ArtifactSearchResultMigrationSqlStatements statements = new ArtifactSearchResultMigrationSqlStatements();

    @Inject
    SqlArtifactSearchResultMigrationService(SqlOperationExecutor sqlExecutor) {
        this.sqlExecutor = sqlExecutor;
    }

    @Override
    public void migrate(ProgressTracker progressTracker) {
        // Try-with-resources closes the progress even if the truncate throws, but then the
        // increment is skipped.
        try (Progress progress = progressTracker.start(1)) {
            dropAllData();
            progress.incrementWorkCompleted(1);
        }
    }

    private void dropAllData() {
        this.sqlExecutor.execute(NamedSqlOperation.<Boolean> create(DROP_ALL_DATA, connection -> {
            return new SqlPreparedStatement<Boolean>(connection, statements.dropAllData()) {
                @Override
                protected Boolean perform(PreparedStatement statement) throws SQLException {
                    // TRUNCATE yields no result set, so execute() would return false; the
                    // operation reports a constant TRUE instead.
                    statement.execute();
                    return Boolean.TRUE;
                }
            }.perform();
        }));
    }

}

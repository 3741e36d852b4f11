/*
 * Rewrites every stored historical activity of one integration through the activity migration
 * service and writes the result back to the same row. The public migrate call gives the inherited
 * migrator a metric name, the progress tracker, statements built for the integration, and a
 * transformer. The inherited code uses readEntry to turn each selected row into an entry and
 * populateUpdateStatement to bind an entry into the update. Each entry keeps the row id next to
 * the deserialized activity so that the update can target the row it came from.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.metrics.MetricsName.name;

import com.selvovo.hub.activity.Activity;
import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.migration.IntegrationMigratablePersistenceStore;
import com.selvovo.hub.sql.SqlClobs;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.migration.SqlStorageServiceMigrator;
import com.selvovo.hub.sql.migration.SqlStorageServiceMigratorEntry;
import com.selvovo.hub.sql.migration.SqlStorageServiceMigratorTransformer;
import com.selvovo.hub.sql.stream.SqlPipelineFactory;
import com.selvovo.hub.transaction.TransactionalDataSource;
import com.selvovo.internal.hub.artifactevent.sql.serialization.SqlActivitySerializationService;
import com.selvovo.metrics.MetricsName;
import com.selvovo.services.activity.ActivityMigrationService;

import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;
import java.util.function.Function;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Migration service for the activities stored by {@link SqlHistoricalActivityStorageService}.
 */
@Component
public class SqlHistoricalActivityStorageMigrationService extends
        SqlStorageServiceMigrator<SqlHistoricalActivityStorageMigrationService.HistoricalActivityMigratorEntry>
        implements IntegrationMigratablePersistenceStore {

    /**
     * Pairs a row id with its deserialized activity. Both must be non-null, so a null id or
     * activity fails construction with a NullPointerException.
     */
    static class HistoricalActivityMigratorEntry extends SqlStorageServiceMigratorEntry {

        final String id;
        final Activity activity;

        protected HistoricalActivityMigratorEntry(boolean markedForDeletion, String id, Activity activity) {
            super(markedForDeletion);
            this.id = checkNotNull(id);
            this.activity = checkNotNull(activity);
        }
    }

    private static final MetricsName METRIC_MIGRATION = name(SqlHistoricalActivityStorageMigrationService.class);

    private final SqlActivitySerializationService activitySerializer;
    private final ActivityMigrationService migrationService;

    @Inject
    SqlHistoricalActivityStorageMigrationService(SqlOperationExecutor sqlExecutor,
            ActivityMigrationService migrationService, SqlActivitySerializationService activitySerializer,
            TransactionalDataSource dataSource, SqlPipelineFactory sqlPipelineFactory) {
        super(sqlExecutor, dataSource, sqlPipelineFactory);
        this.migrationService = migrationService;
        this.activitySerializer = activitySerializer;
    }

    @Override
    public void migrate(Integration integration, ProgressTracker progressTracker) {
        // Statements are built from the integration on each call, and nothing is cached between
        // runs.
        HistoricalActivityMigratorStatements statements = new HistoricalActivityMigratorStatements(integration);
        migrate(METRIC_MIGRATION, progressTracker, statements,
                new SqlStorageServiceMigratorTransformer<HistoricalActivityMigratorEntry>() {

                    @Override
                    protected Function<HistoricalActivityMigratorEntry, Optional<HistoricalActivityMigratorEntry>> transform() {
                        // When the migration service returns a migrated activity, the transform
                        // returns a new entry with the same id and markedForDeletion false. When
                        // the service returns empty, the transform returns that empty result to
                        // the base migrator unchanged.
                        return entry -> migrationService.migrate(entry.activity).map(
                                migratedActivity -> new HistoricalActivityMigratorEntry(false, entry.id,
                                        migratedActivity));
                    }
                });
    }

    @Override
    protected HistoricalActivityMigratorEntry readEntry(ResultSet resultSet) throws SQLException {
        // Column 1 must hold the row id and column 2 the serialized activity as a CLOB. The CLOB
        // is read into a string and freed before it is deserialized.
        String id = resultSet.getString(1);
        Activity activity = activitySerializer.deserialize(SqlClobs.readAndFree(resultSet.getClob(2)));
        return new HistoricalActivityMigratorEntry(false, id, activity);
    }

    @Override
    protected void populateUpdateStatement(PreparedStatement statement, HistoricalActivityMigratorEntry entry)
            throws SQLException {
        String serializedActivity = activitySerializer.serialize(entry.activity);
        // Parameter order is fixed: index 1 is the new serialized CLOB and index 2 the id, so the
        // update text must put the CLOB before the id condition. The length passed is the string's
        // char count.
        statement.setClob(1, new StringReader(serializedActivity), serializedActivity.length());
        statement.setString(2, entry.id);
    }
}

/*
 * Answers whether moving one integration's records into another would collide, and deletes the
 * target records that the move would overwrite. Each operation runs through the SQL executor under
 * its own metrics name, using SQL text taken from the statements component. Deletion selects the
 * affected ids on a read connection supplied by the batched-update helper. It streams them through
 * a pipeline that issues batched deletes on the write connection, with batches committed
 * independently.
 */
package com.selvovo.internal.services.sql.integration.move;

import com.selvovo.hub.integration.data.move.IntegrationMoveRoutesPersistenceService;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlStatementSupport;
import com.selvovo.hub.sql.stream.SqlPipelineFactory;
import com.selvovo.hub.transaction.TransactionalDataSource;
import com.selvovo.metrics.MetricsName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class SqlIntegrationMoveRoutesPersistenceService implements IntegrationMoveRoutesPersistenceService {

    /**
     * Per-operation metric names are nested under this class's base name, so the two operations
     * are measured separately.
     */
    private static final MetricsName METRICS_BASE = MetricsName.name(SqlIntegrationMoveRoutesPersistenceService.class);
    private static final MetricsName METRICS_HAS_CONFLICTING_RECORDS = MetricsName.name(METRICS_BASE,
            "hasConflictingRecords");
    private static final MetricsName METRICS_DELETE_RECORDS_TO_BE_OVERWRITTEN = MetricsName.name(METRICS_BASE,
            "deleteRecordsToBeOverwritten");
    private final TransactionalDataSource dataSource;
    private final SqlOperationExecutor sqlExecutor;
    private final SqlIntegrationMoveRoutesPersistenceServiceStatements statements;
    private final SqlPipelineFactory sqlPipelineFactory;

    @Inject
    SqlIntegrationMoveRoutesPersistenceService(TransactionalDataSource dataSource, SqlOperationExecutor sqlExecutor,
            SqlIntegrationMoveRoutesPersistenceServiceStatements statements, SqlPipelineFactory sqlPipelineFactory) {
        this.dataSource = dataSource;
        this.sqlExecutor = sqlExecutor;
        this.statements = statements;
        this.sqlPipelineFactory = sqlPipelineFactory;
    }

    @Override
    public boolean doesTargetIntegrationHaveConflictingRecords(String sourceIntegrationId, String targetIntegrationId) {
        // An empty result from the executor is treated as no conflict.
        return sqlExecutor.execute(NamedSqlOperation
                .create(METRICS_HAS_CONFLICTING_RECORDS, connection -> new SingleValueSqlPreparedStatement<Boolean>(
                        connection, statements.countConflictingRecords()) {
                    @Override
                    protected void bindParameters(PreparedStatement statement) throws SQLException {
                        // Source id is bound to the first two parameters and target id to the
                        // third; the order must match the parameters of the loaded count query.
                        statement.setString(1, sourceIntegrationId);
                        statement.setString(2, sourceIntegrationId);
                        statement.setString(3, targetIntegrationId);
                    }

                    @Override
                    protected Boolean createValue(ResultSet resultSet) throws SQLException {
                        // Any positive count means a conflict, e.g. 0 gives false and 3 gives
                        // true.
                        return resultSet.getInt(1) > 0;
                    }
                }.perform())).orElse(false);
    }

    @Override
    public void deleteTargetRecordsToBeOverwritten(String sourceIntegrationId, String targetIntegrationId) {
        // executeBatchedUpdate hands over a separate read connection; the select runs on it while
        // the deletes use the outer connection.
        sqlExecutor.execute(NamedSqlOperation.create(METRICS_DELETE_RECORDS_TO_BE_OVERWRITTEN,
                connection -> SqlStatementSupport.executeBatchedUpdate(dataSource, connection,
                        readConnection -> selectAndDeleteBatched(connection, readConnection, sourceIntegrationId,
                                targetIntegrationId))));
    }

    private boolean selectAndDeleteBatched(final Connection connection, Connection readConnection,
            String sourceIntegrationId, String targetIntegrationId) {
        // Binds the same three parameters in the same order as the count query, then returns true
        // once all deletes have been processed.
        return SqlStatementSupport.prepareStatement(readConnection, statements.selectRecordsToBeOverwritten(),
                select -> {
                    select.setString(1, sourceIntegrationId);
                    select.setString(2, sourceIntegrationId);
                    select.setString(3, targetIntegrationId);
                    deleteBatched(connection, select);
                    return true;
                });
    }

    private void deleteBatched(Connection connection, PreparedStatement select) {
        SqlStatementSupport.prepareStatement(connection, statements.deleteArtifactReference(), delete -> {
            // The first column of each selected row is taken as an artifact reference id and
            // wrapped in Optional so it fits the pipeline's update step.
            sqlPipelineFactory.builder().withQuery(select, resultSet -> resultSet.getString(1)).transform(Optional::of)
                    .updateWith(delete, (statement, id) -> {
                        // Binds the id as the only parameter of the delete, so each selected row
                        // removes one ARTIFACT_REFERENCE row by ID.
                        statement.setString(1, id.get());
                        return true;
                    }).commitBatchesIndependently().process();
            return true;
        });
    }
}

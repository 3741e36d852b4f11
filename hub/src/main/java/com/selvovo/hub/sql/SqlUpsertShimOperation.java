package com.selvovo.hub.sql;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.selvovo.hub.sql.statement.PotentialDuplicateInsertPreparedStatement;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.metrics.MetricsName;

import java.sql.Connection;
import java.util.function.Function;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Shims an upsert operation (ie insert or update) by performing an update, then performing an insertion. <b>Note:</b>
 * this is not atomic.
 */
public class SqlUpsertShimOperation {

    /**
     * Both the update and the insert statement must be defined before performUpsert is called, and
     * each may be defined only once.
     */
    public static SqlUpsertShimOperation performWith(SqlOperationExecutor sqlOperationExecutor) {
        checkNotNull(sqlOperationExecutor, "Must provide a sqlOperationExecutor");
        return new SqlUpsertShimOperation(sqlOperationExecutor);
    }

    private final SqlOperationExecutor operationExecutor;
    private @Nullable NamedSqlOperation<Boolean> insertOperation;
    private @Nullable NamedSqlOperation<Boolean> updateOperation;

    SqlUpsertShimOperation(SqlOperationExecutor operationExecutor) {
        this.operationExecutor = operationExecutor;
    }

    public SqlUpsertShimOperation updateWithStatement(MetricsName metricsName,
            Function<Connection, SqlPreparedStatement<Boolean>> createUpdateStatement) {
        checkNotNull(metricsName, "Must provide metricsName");
        checkNotNull(createUpdateStatement, "Must provide createUpdateStatement Function");

        checkState(updateOperation == null, "update statement already defined");
        updateOperation = NamedSqlOperation.create(
                metricsName,
                connection -> {
                    // A false result means no row was updated, and that is what triggers the
                    // insert.
                    return createUpdateStatement.apply(connection).perform();
                });
        return this;
    }

    public SqlUpsertShimOperation insertWithStatement(MetricsName metricsName,
            Function<Connection, PotentialDuplicateInsertPreparedStatement> createInsertStatement) {
        checkNotNull(metricsName, "Must provide metricsName");
        checkNotNull(createInsertStatement, "Must provide createInsertStatement Function");

        checkState(insertOperation == null, "insert statement already defined");
        insertOperation = NamedSqlOperation.create(
                metricsName,
                connection -> {
                    // A false result means the insert hit a duplicate and nothing was inserted.
                    return createInsertStatement.apply(connection).perform();
                });
        return this;
    }

    /**
     * Returns true when the first update or the insert succeeds. Otherwise it returns the result
     * of a second update. Each step is run as a separate executor call, so another writer can act
     * between them. A missing statement fails only when its step is reached.
     */
    public boolean performUpsert() {
        boolean successfulUpdate = operationExecutor.execute(getUpdateOperation());
        if (!successfulUpdate) {
            // no record was updated: attempt to insert
            boolean successfulInsert = operationExecutor.execute(getInsertOperation());
            if (!successfulInsert) {
                // Nothing was inserted, so the insert had a duplicate condition. Maybe
                // another process finished the insert, so update again.
                // This update may return false as nothing was updated (the update may be conditional).
                // This isn't error, simply returns false
                return operationExecutor.execute(getUpdateOperation());
            }
        }
        return true;
    }

    private NamedSqlOperation<Boolean> getUpdateOperation() {
        return checkNotNull(updateOperation, "update statement must be provided");
    }

    NamedSqlOperation<Boolean> getInsertOperation() {
        return checkNotNull(insertOperation, "insertion statement must be provided");
    }
}

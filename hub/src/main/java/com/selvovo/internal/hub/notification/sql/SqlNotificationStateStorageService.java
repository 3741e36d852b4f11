/*
 * Reads and writes the notification state, whose only value is the last-sent time, stored in the
 * database as epoch milliseconds. Each public call wraps its JDBC work in a named operation and
 * hands it to the SQL executor, which supplies the connection; the operation is labelled with a
 * retrieve or update metrics name. A store first runs an UPDATE and falls back to an INSERT when
 * no row changed. All SQL text comes from the statements component.
 */
package com.selvovo.internal.hub.notification.sql;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.hub.sql.NamedSqlOperation.create;

import com.selvovo.hub.notification.state.NotificationState;
import com.selvovo.hub.notification.state.NotificationStateStorageService;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.metrics.MetricsName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class SqlNotificationStateStorageService implements NotificationStateStorageService {

    /**
     * Both metrics names build on this class name; the update name labels the whole store
     * operation, including any fallback insert.
     */
    private static final MetricsName BASE_METRICS_NAME = MetricsName.name(SqlNotificationStateStorageService.class);
    private static final MetricsName METRICS_NAME_RETRIEVE = MetricsName.name(BASE_METRICS_NAME, "retrieve");
    private static final MetricsName METRICS_NAME_UPDATE = MetricsName.name(BASE_METRICS_NAME, "update");
    private final SqlOperationExecutor sqlExecutor;
    private final SqlNotificationStateStorageServiceStatements statements;

    @Inject
    SqlNotificationStateStorageService(final SqlOperationExecutor sqlExecutor,
            final SqlNotificationStateStorageServiceStatements statements) {
        this.sqlExecutor = checkNotNull(sqlExecutor);
        this.statements = checkNotNull(statements);
    }

    @Override
    public Optional<NotificationState> retrieve() {
        // Delegates to the connection-taking overload inside a named operation, so the executor
        // supplies the connection.
        return sqlExecutor.execute(create(METRICS_NAME_RETRIEVE, connection -> retrieve(connection)));
    }

    protected Optional<NotificationState> retrieve(final Connection connection) {
        return new SingleValueSqlPreparedStatement<NotificationState>(connection, statements.retrieve()) {
            @Override
            protected NotificationState createValue(final ResultSet resultSet) throws SQLException {
                // Column one holds epoch milliseconds; for example, 1500 becomes an Instant 1.5
                // seconds after the epoch.
                return new NotificationState(Instant.ofEpochMilli(resultSet.getLong(1)));
            }
        }.perform();
    }

    @Override
    public void store(final NotificationState state) {
        // A null state is rejected here, before any SQL operation is created.
        checkNotNull(state, "Must provide state");
        sqlExecutor.execute(create(METRICS_NAME_UPDATE, connection -> {
            updateOrInsert(connection, state);
            // The operation must yield a value, so the lambda returns true; store discards it.
            return true;
        }));
    }

    private void updateOrInsert(final Connection connection, final NotificationState state) {
        // Runs the UPDATE against row ID '1' and counts it as a success only when exactly one row
        // changed.
        final boolean updated = new SqlPreparedStatement<Boolean>(connection, statements.update()) {
            @Override
            protected Boolean perform(final PreparedStatement statement) throws SQLException {
                statement.setLong(1, state.getLastSent().toEpochMilli());
                return statement.executeUpdate() == 1;
            }
        }.perform();
        // Zero affected rows means the row does not exist yet, so it is inserted with the same
        // timestamp on the same connection.
        if (!updated) {
            insert(connection, state);
        }
    }

    @SuppressWarnings("resource")
    private void insert(final Connection connection, final NotificationState state) {
        new SqlPreparedStatement<Boolean>(connection, statements.insert()) {
            @Override
            protected Boolean perform(final PreparedStatement statement) throws SQLException {
                statement.setLong(1, state.getLastSent().toEpochMilli());
                // The affected-row count is ignored; true is returned only because the typed
                // statement wrapper needs a result.
                statement.executeUpdate();
                return true;
            }
        }.perform();
    }

}

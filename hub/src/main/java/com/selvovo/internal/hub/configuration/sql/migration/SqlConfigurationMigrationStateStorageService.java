/*
 * Keeps one migration state identifier in a table through the metered SQL executor. Storing checks
 * whether a state is present and then runs the update or insert statement, binding the identifier
 * as the only parameter. Retrieving reads the first column into a state object, or yields empty
 * when nothing is returned. The check and write run under a static lock, so stores from every
 * instance in the JVM are serialized.
 */
package com.selvovo.internal.hub.configuration.sql.migration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.configuration.migration.ConfigurationMigrationState;
import com.selvovo.hub.configuration.migration.ConfigurationMigrationStateStorageService;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.metrics.MetricsName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class SqlConfigurationMigrationStateStorageService implements ConfigurationMigrationStateStorageService {

    private static final MetricsName METRICS_BASE = MetricsName.name(SqlConfigurationMigrationStateStorageService.class);

    private static final MetricsName METRICS_STORE = MetricsName.name(METRICS_BASE, "store");

    private static final MetricsName METRICS_RETRIEVE = MetricsName.name(METRICS_BASE, "retrieve");

    /**
     * Static, so shared by all instances, unlike the per-instance lock of the configuration
     * storage service.
     */
    private static Object lock = new Object();

    private final SqlOperationExecutor sqlExecutor;

    private final SqlConfigurationMigrationStateStorageStatements statements;

    @Inject
    SqlConfigurationMigrationStateStorageService(SqlOperationExecutor sqlExecutor,
            SqlConfigurationMigrationStateStorageStatements statements) {
        this.sqlExecutor = sqlExecutor;
        this.statements = statements;
    }

    @Override
    public void store(ConfigurationMigrationState state) {
        checkNotNull(state, "must provide state");
        sqlExecutor.execute(NamedSqlOperation.create(METRICS_STORE, connection -> {
            synchronized (lock) {
                // The public retrieve runs as its own executor operation rather than on this
                // connection, all while the lock is held.
                if (retrieve().isPresent()) {
                    return prepareAndExecuteUpdate(connection, state, statements.update());
                } else {
                    return prepareAndExecuteUpdate(connection, state, statements.insert());
                }
            }
        }));
    }

    @Override
    public Optional<ConfigurationMigrationState> retrieve() {
        return sqlExecutor.execute(NamedSqlOperation.create(METRICS_RETRIEVE,
                connection -> retrieve(connection)));
    }

    private Optional<ConfigurationMigrationState> retrieve(Connection connection) {
        return new SingleValueSqlPreparedStatement<ConfigurationMigrationState>(connection, statements.select()) {
            @Override
            protected ConfigurationMigrationState createValue(ResultSet resultSet) throws SQLException {
                // The STATE column string goes straight into the state object's constructor.
                return new ConfigurationMigrationState(resultSet.getString(1));
            }

        }.perform();
    }

    /**
     * Shared by insert and update because both statements take the identifier as their single
     * parameter; returns true whenever executeUpdate does not throw.
     */
    private boolean prepareAndExecuteUpdate(Connection connection, ConfigurationMigrationState state, String sql) {
        return new SqlPreparedStatement<Boolean>(connection, sql) {

            @Override
            protected Boolean perform(PreparedStatement statement) throws SQLException {
                statement.setString(1, state.getMigrationIdentifier());
                statement.executeUpdate();
                return true;
            }
        }.perform();
    }

}

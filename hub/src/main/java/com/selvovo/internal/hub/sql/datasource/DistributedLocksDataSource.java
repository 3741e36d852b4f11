/*
 * Hands out auto-commit connections for distributed locking after making sure a table named
 * int_lock exists. The first connection request lists the database's tables and caches whether
 * int_lock is among them. When it is not, the SQL initializer runs on the wrapped DataSource.
 * Connection failures are logged here only when debug logging for LockRegistryLeaderInitiator is
 * off.
 */
package com.selvovo.internal.hub.sql.datasource;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.sql.datasource.DataSourceAdapter;
import com.selvovo.hub.sql.liquibase.SqlDatabaseInitializer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.sql.DataSource;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.integration.support.leader.LockRegistryLeaderInitiator;

public class DistributedLocksDataSource extends DataSourceAdapter {
    private static final Logger log = LoggerFactory.getLogger(DistributedLocksDataSource.class);

    private final SqlDatabaseInitializer initializer;
    private final DataSource dataSource;
    /**
     * Tri-state: null means not yet checked, and true or false is the cached answer. The value is
     * never recomputed, so after a false result the initializer runs on every getConnection call.
     */
    private final AtomicReference<Boolean> tableExists = new AtomicReference<>();

    public DistributedLocksDataSource(DataSource dataSource, SqlDatabaseInitializer initializer) {
        this.dataSource = dataSource;
        this.initializer = initializer;
    }

    @Override
    public Connection getConnection() throws SQLException {
        try {
            ensureLockTableExists();
            Connection connection = dataSource.getConnection();
            // Auto-commit is forced on every returned connection, whatever the delegate's default.
            connection.setAutoCommit(true);
            return connection;
        } catch (Exception e) {
            // Either way, the original exception is rethrown unchanged.
            if (!isDistributedLockLoggingEnabled()) {
                log.error("Failed to get database connection.", e);
            }
            throw e;
        }
    }

    @SneakyThrows
    private List<String> listTableNames() {
        try (final Connection connection = dataSource.getConnection()) {
            return CheckedExecutor.call(() -> {
                ImmutableList.Builder<String> builder = ImmutableList.builder();
                // A null catalog, "%" patterns for schema and name, and the TABLE type alone scan
                // every schema and leave out views. Column 3 of the getTables result is
                // TABLE_NAME.
                try (ResultSet rs = connection.getMetaData().getTables(null, "%", "%", new String[] { "TABLE" })) {
                    while (rs.next()) {
                        builder.add(rs.getString(3));
                    }
                }
                return builder.build();
            });
        }
    }

    private void ensureLockTableExists() {
        if (!lockTableExists()) {
            initializer.initialize(dataSource);
        }
    }

    private boolean lockTableExists() {
        // Double-checked locking on the AtomicReference's monitor limits concurrent first calls to
        // a single metadata query.
        if (tableExists.get() == null) {
            synchronized (tableExists) {
                if (tableExists.get() == null) {
                    // The comparison ignores case, so a name reported as INT_LOCK also counts.
                    tableExists
                            .set(listTableNames().stream().anyMatch(tableName -> ("int_lock".equalsIgnoreCase(tableName))));
                }
            }
        }

        return tableExists.get();
    }

    /**
     * The log level is read on each failure, so a change to it at runtime takes effect.
     */
    boolean isDistributedLockLoggingEnabled() {
        return LoggerFactory.getLogger(LockRegistryLeaderInitiator.class)
                .isDebugEnabled();
    }
}

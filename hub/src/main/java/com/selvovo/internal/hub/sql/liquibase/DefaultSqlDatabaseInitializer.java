/*
 * Brings a SQL database up to the current schema once per instance. initialize waits for the data
 * source, checks the configuration against its checkpoint, then opens a connection and runs a
 * Liquibase update from the change log built by the factory. The update runs under the JVM-wide
 * Liquibase exclusive executor, forces a lock release first on Derby, and logs unexpected change
 * sets afterwards. It finally drops Liquibase's cached jdbc executor for that database. A lock
 * plus a flag make calls after a successful run return at once.
 */
package com.selvovo.internal.hub.sql.liquibase;

import com.google.common.base.Preconditions;
import com.selvovo.hub.configuration.ConfigurationCheckpointValidator;
import com.selvovo.hub.sql.liquibase.CompositeResourceAccessor;
import com.selvovo.hub.sql.liquibase.DatabaseChangeLogFactory;
import com.selvovo.hub.sql.liquibase.SqlDatabaseInitializer;
import com.selvovo.internal.hub.sql.DataSourceAvailabilityWaiter;
import com.selvovo.internal.hub.sql.SqlCheckedExecutor;

import java.sql.Connection;

import javax.inject.Inject;
import javax.sql.DataSource;

import liquibase.Contexts;
import liquibase.Liquibase;
import liquibase.Scope;
import liquibase.database.Database;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.LiquibaseException;
import liquibase.executor.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("squid:S1192")
public class DefaultSqlDatabaseInitializer implements SqlDatabaseInitializer {
    static {
        LiquibaseServiceLocatorInitializer.getInstance().initialize();
    }

    private static final String DERBY = "derby";
    private final Object initializationLock = new Object();

    /**
     * Guarded by initializationLock and set only after every step of initialize succeeds, so a
     * failure leaves it false and the next call starts over.
     */
    private boolean initialized = false;
    private final DatabaseChangeLogFactory changeLogFactory;
    private final DataSourceAvailabilityWaiter availabilityWaiter;
    private final CompositeResourceAccessor resourceAccessor;
    private final ExpectedChangeSetValidator changeSetValidator;
    private final Logger logger;
    private final ConfigurationCheckpointValidator configurationCheckpointValidator;

    @Inject
    public DefaultSqlDatabaseInitializer(DatabaseChangeLogFactory changeLogFactory,
            DataSourceAvailabilityWaiter availabilityWaiter, CompositeResourceAccessor resourceAccessor,
            ExpectedChangeSetValidator changeSetValidator,
            ConfigurationCheckpointValidator configurationCheckpointValidator) {
        // Logs under the SqlDatabaseInitializer interface name rather than under this class.
        this(changeLogFactory, availabilityWaiter, resourceAccessor, changeSetValidator,
                configurationCheckpointValidator, LoggerFactory.getLogger(SqlDatabaseInitializer.class));
    }

    DefaultSqlDatabaseInitializer(DatabaseChangeLogFactory changeLogFactory,
            DataSourceAvailabilityWaiter availabilityWaiter, CompositeResourceAccessor resourceAccessor,
            ExpectedChangeSetValidator changeSetValidator,
            ConfigurationCheckpointValidator configurationCheckpointValidator, Logger logger) {
        this.changeLogFactory = Preconditions.checkNotNull(changeLogFactory);
        this.availabilityWaiter = Preconditions.checkNotNull(availabilityWaiter);
        this.resourceAccessor = Preconditions.checkNotNull(resourceAccessor);
        this.changeSetValidator = Preconditions.checkNotNull(changeSetValidator);
        this.configurationCheckpointValidator = configurationCheckpointValidator;
        this.logger = Preconditions.checkNotNull(logger);
    }

    @Override
    public void initialize(DataSource dataSource) {
        // The lock is held for the whole run, so a second caller waits and then finds initialized
        // true instead of running the update again.
        synchronized (initializationLock) {
            if (initialized) {
                return;
            }
            // wait for the database...
            availabilityWaiter.waitUntilAvailable(dataSource);
            // Runs after the database is available and before the schema is touched, so a failing
            // check leaves the schema unchanged.
            configurationCheckpointValidator.validateConfigurationNotOlderThanCheckpoint(dataSource);

            initializeTables(dataSource);
            initialized = true;
        }
    }

    protected void initializeTables(DataSource dataSource) {
        // The block may throw checked SQL and Liquibase exceptions; SqlCheckedExecutor.run deals
        // with them, so they are not declared here.
        SqlCheckedExecutor.run(() -> {
            logger.info("Connecting to database...");
            try (Connection connection = dataSource.getConnection()) {
                logger.info("Initializing database schema");
                JdbcConnection jdbcConnection = new JdbcConnection(connection);
                try {
                    performUpdate(jdbcConnection);
                } finally {
                    // Closes the Liquibase wrapper even when the update fails; the
                    // try-with-resources then closes the underlying connection as well.
                    jdbcConnection.close();
                }
            }
            logger.info("Database initialization complete");
        });
    }

    private void performUpdate(JdbcConnection jdbcConnection) {
        // Keeps this update from overlapping any other Liquibase use in the JVM that goes through
        // the shared exclusive executor.
        LiquibaseExclusiveExecutor.instance().run(() -> {
            // the database implementation is detected from the connection itself
            Database database = DatabaseFactory.getInstance().findCorrectDatabaseImplementation(jdbcConnection);
            try {
                update(database);
            } finally {
                ExecutorService instance = Scope.getCurrentScope().getSingleton(ExecutorService.class);
                // Done in finally so the executor cached under the name jdbc for this database is
                // removed even after a failed update, and is not kept past this connection.
                instance.clearExecutor("jdbc", database);
            }
        });
    }

    /**
     * Applies the change log to the database, releasing stale locks first on Derby, and logs change sets that were
     * run but are not expected.
     */
    void update(Database database) throws LiquibaseException {
        Liquibase liquibase = createLiquibase(database);
        if (isDerby(database)) {
            // A change log lock left by an earlier run is forced free, so a stale lock cannot
            // block the update.
            liquibase.forceReleaseLocks();
        }
        // The cast selects the Contexts overload; null passes no contexts.
        liquibase.update((Contexts) null);

        // Reached only after a successful update, because update throws before this line
        // otherwise.
        logUnexpectedChangesets(liquibase);
    }

    protected void logUnexpectedChangesets(Liquibase liquibase) {
        changeSetValidator.logUnexpectedChangesets(liquibase);
    }

    Liquibase createLiquibase(Database database) {
        return new Liquibase(changeLogFactory.create(resourceAccessor, database), resourceAccessor, database);
    }

    private boolean isDerby(Database database) {
        // Case-insensitive, so a short name of DERBY or Derby also matches.
        return database.getShortName().equalsIgnoreCase(DERBY);
    }

    boolean isInitialized() {
        synchronized (initializationLock) {
            return initialized;
        }
    }
}

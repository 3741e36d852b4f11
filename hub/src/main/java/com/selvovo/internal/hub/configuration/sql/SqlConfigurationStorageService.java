/*
 * Persists the configuration as a CLOB through an SQL executor that runs each call as a named,
 * metered operation. Reading selects the data column and yields an empty string when nothing is
 * returned. Saving first checks for stored data, then runs either the update or the insert
 * statement, binding the current time and the data. Within one instance, check and write are
 * serialized on a lock so concurrent saves don't both choose insert.
 */
package com.selvovo.internal.hub.configuration.sql;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Strings;
import com.selvovo.hub.configuration.ConfigurationStorageService;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlClobs;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.metrics.MetricsName;

import java.io.StringReader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Optional;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SqlConfigurationStorageService implements ConfigurationStorageService {

    /**
     * Metric names nest under the class name, giving retrieve and update their own names.
     */
    private static final MetricsName BASE_METRICS_NAME = MetricsName.name(SqlConfigurationStorageService.class);
    private static final MetricsName METRICS_NAME_RETRIEVE = MetricsName.name(BASE_METRICS_NAME, "retrieve");
    private static final MetricsName METRICS_NAME_UPDATE = MetricsName.name(BASE_METRICS_NAME, "update");

    private final SqlOperationExecutor sqlExecutor;
    private final SqlConfigurationStorageStatements statements;
    private final Logger logger;
    /**
     * Per instance, so separately built instances, such as the one the checkpoint validator
     * creates, do not share it.
     */
    private final Object upsertLock = new Object();

    @Inject
    public SqlConfigurationStorageService(SqlOperationExecutor sqlExecutor,
            SqlConfigurationStorageStatements statements) {
        this(sqlExecutor, statements, LoggerFactory.getLogger(SqlConfigurationStorageService.class));
    }

    /**
     * Lets code in this package supply its own logger; every argument is null-checked.
     */
    SqlConfigurationStorageService(SqlOperationExecutor sqlExecutor, SqlConfigurationStorageStatements statements,
            Logger logger) {
        this.sqlExecutor = checkNotNull(sqlExecutor);
        this.statements = checkNotNull(statements);
        this.logger = checkNotNull(logger);
    }

    @Override
    public String retrieve() {
        return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_RETRIEVE, connection -> {
            // No row becomes the empty string, which callers test for instead of null.
            return retrieve(connection).orElse("");
        }));
    }

    protected Optional<String> retrieve(Connection connection) {
        return new SingleValueSqlPreparedStatement<String>(connection, statements.retrieve()) {
            @Override
            protected String createValue(ResultSet resultSet) throws SQLException {
                // The first column holds the configuration CLOB; SqlClobs turns it into the
                // returned string.
                Clob clob = resultSet.getClob(1);
                return SqlClobs.readAndFree(clob);
            }

            protected boolean shouldLogStatement() {
                return false;
            }
        }.perform();
    }

    @Override
    public void update(final String configurationData) {
        checkNotNull(configurationData, "Must provide configurationData");
        sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_UPDATE, connection -> {
            insertOrUpdate(connection, configurationData);
            // callable needs to return something
            return true;
        }));
    }

    protected void insertOrUpdate(Connection connection, String configurationData) {
        synchronized (upsertLock) {
            logger.debug("Saving configuration");
            // This calls the public retrieve, which runs as a separate executor operation, not on
            // the given connection. Null or empty data counts as absent and selects the insert
            // statement.
            boolean hasConfiguration = !Strings.isNullOrEmpty(retrieve());

            // The update statement has no condition, so it rewrites every row of the table.
            new SqlPreparedStatement<Boolean>(connection, hasConfiguration ? statements.update() : statements.insert()) {

                @Override
                protected Boolean perform(PreparedStatement statement) throws SQLException {
                    // Parameter 1 is CREATED, set to the current time on every save, including
                    // updates; parameter 2 streams the data as characters.
                    statement.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
                    statement.setClob(2, new StringReader(configurationData));
                    statement.executeUpdate();
                    return true;
                }

                protected boolean shouldLogStatement() {
                    return false;
                }
            }.perform();
        }
    }

}

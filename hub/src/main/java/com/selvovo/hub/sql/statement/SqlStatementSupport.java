/*
 * Static helpers that open JDBC statements and result sets in try-with-resources, pass them to a
 * caller's function and return its result once they are closed. The calls nest:
 * createStatementAndExecuteQuery runs executeQuery inside createStatement, and
 * executeQueryAndIterateResults runs a row loop inside that, so each result set closes before its
 * statement. Every body runs through SqlCheckedExecutor. Statements created here get a fetch size
 * of 1000. executeBatchedUpdate picks the connection for a batched update according to the data
 * source type.
 */
package com.selvovo.hub.sql.statement;

import com.google.common.base.Preconditions;
import com.selvovo.hub.sql.SqlFunction;
import com.selvovo.hub.sql.datasource.DataSourceMatchers;
import com.selvovo.hub.transaction.TransactionalDataSource;
import com.selvovo.internal.hub.sql.SqlCheckedExecutor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlStatementSupport {
    /**
     * A separately named logger, so the parameter values of prepared statements can be switched on
     * at trace level apart from this class's own messages.
     */
    private static final Logger sqlParametersLogger = LoggerFactory.getLogger("com.selvovo.sqlparameters");
    private static final Logger logger = LoggerFactory.getLogger(SqlStatementSupport.class);
    /**
     * Applied to every statement made by createStatement and prepareStatement, as a hint for how
     * many rows the driver pulls per round trip.
     */
    private static final int FETCH_SIZE = 1000;

    public static <T> T executeQuery(PreparedStatement statement, SqlFunction<ResultSet, T> function) {
        Preconditions.checkNotNull(statement);
        Preconditions.checkNotNull(function);

        return SqlCheckedExecutor.call(() -> {
            // The result set is closed as soon as function returns or throws, so function must not
            // return the ResultSet itself.
            try (ResultSet resultSet = statement.executeQuery()) {
                return function.apply(resultSet);
            }
        });
    }

    public static <T> T executeQuery(Statement statement, String query, SqlFunction<ResultSet, T> function) {
        Preconditions.checkNotNull(statement);
        Preconditions.checkNotNull(query);
        Preconditions.checkNotNull(function);

        return SqlCheckedExecutor.call(() -> {
            try (ResultSet resultSet = statement.executeQuery(query)) {
                return function.apply(resultSet);
            }
        });
    }

    public static <T> T createStatement(Connection connection, SqlFunction<Statement, T> function) {
        Preconditions.checkNotNull(connection);
        Preconditions.checkNotNull(function);

        return SqlCheckedExecutor.call(() -> {
            try (Statement statement = connection.createStatement()) {
                statement.setFetchSize(FETCH_SIZE);
                return function.apply(statement);
            }
        });
    }

    public static <T> T prepareStatement(Connection connection, String query, SqlFunction<PreparedStatement, T> function) {
        Preconditions.checkNotNull(connection);
        Preconditions.checkNotNull(query);
        Preconditions.checkNotNull(function);

        return SqlCheckedExecutor.call(() -> {
            try (PreparedStatement preparedStatement = connection.prepareStatement(query)) {
                preparedStatement.setFetchSize(FETCH_SIZE);
                T result = function.apply(preparedStatement);
                // Logged after the function runs, so the trace shows the parameters it set; what
                // toString prints depends on the driver.
                sqlParametersLogger.trace(preparedStatement.toString());
                return result;
            }
        });
    }

    public static <T> T createStatementAndExecuteQuery(Connection connection, String query,
            SqlFunction<ResultSet, T> function) {
        Preconditions.checkNotNull(connection);
        Preconditions.checkNotNull(query);
        Preconditions.checkNotNull(function);

        return SqlCheckedExecutor.call(() -> {
            // executeQuery closes the ResultSet first, and createStatement then closes the
            // Statement.
            return createStatement(connection, statement -> {
                return executeQuery(statement, query, function);
            });
        });
    }

    @FunctionalInterface
    public interface SqlVoidFunction<T> {
        void apply(T value) throws SQLException;
    }

    public static void executeQueryAndIterateResults(Connection connection, String query,
            SqlVoidFunction<ResultSet> function) {
        Preconditions.checkNotNull(connection);
        // query is not checked here, but createStatementAndExecuteQuery still rejects a null
        // query.
        Preconditions.checkNotNull(function);

        SqlCheckedExecutor.run(() -> {
            createStatementAndExecuteQuery(connection, query, resultSet -> {
                while (resultSet.next()) {
                    function.apply(resultSet);
                }
                // The value is discarded; it is returned only because
                // createStatementAndExecuteQuery needs a function that returns something.
                return true;
            });
        });
    }

    public static void cancelSafely(Statement statement) throws SQLException {
        Preconditions.checkNotNull(statement, "Must provide a statement");
        try {
            // A driver that cannot cancel throws SQLFeatureNotSupportedException, which is
            // swallowed; any other SQLException reaches the caller.
            statement.cancel();
        } catch (SQLFeatureNotSupportedException e) {
            // It's ok to ignore this
        }
    }

    public static <T> T executeBatchedUpdate(TransactionalDataSource dataSource, Connection connection,
            SqlFunction<Connection, T> batchedUpdateFunction) throws SQLException {
        // For SQL Server the caller's connection is used as is and left open. For other data
        // sources a separate read-only connection is opened and closed here.
        if (DataSourceMatchers.sqlServer().matches(dataSource)) {
            return batchedUpdateFunction.apply(connection);
        } else {
            Connection readOnlyConnection = dataSource.getReadOnlyConnection();
            try {
               return batchedUpdateFunction.apply(readOnlyConnection);
            } finally {
                // A close failure is only logged, so it never replaces the function's result or
                // the exception it threw.
                try {
                    readOnlyConnection.close();
                } catch(SQLException e){
                    logger.warn("Read connection could not be closed successfully.", e);
                }
            }
        }
    }

    private SqlStatementSupport() {
    }
}

/*
 * Runs one NamedSqlOperation in its own transaction on a new connection from the DataSource,
 * timing it under the operation's metrics name. Auto-commit is turned off and a commit follows a
 * successful apply. Any SQLException or RuntimeException, including one from commit, rolls back,
 * logs a thread dump on deadlock, and becomes MySqlFourByteCharacterException when any exception
 * in its cause chain is recognised as such for this data source. Everything else leaves through
 * SqlCheckedExecutor.call, which also rejects a null result.
 */
package com.selvovo.internal.hub.sql;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.selvovo.hub.exceptions.MySqlFourByteCharacterException;
import com.selvovo.hub.executor.ThreadDumper;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlExceptions;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.metrics.MetricsService;
import com.selvovo.metrics.Timer;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;

import javax.inject.Inject;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class DefaultSqlOperationExecutor implements SqlOperationExecutor {
    private final MetricsService metricsService;
    private final DataSource dataSource;
    private final Logger logger;
    private final ThreadDumper threadDumper;

    @Inject
    public DefaultSqlOperationExecutor(MetricsService metricsService, DataSource dataSource,
            ThreadDumper threadDumper) {
        // Logs under the SqlOperationExecutor interface name rather than this class.
        this(metricsService, dataSource, threadDumper, LoggerFactory.getLogger(SqlOperationExecutor.class));
    }

    DefaultSqlOperationExecutor(MetricsService metricsService, DataSource dataSource,
            ThreadDumper threadDumper, Logger logger) {
        this.metricsService = metricsService;
        this.dataSource = dataSource;
        this.threadDumper = threadDumper;
        this.logger = logger;
    }

    @Override
    public <T> T execute(NamedSqlOperation<T> operation) {
        Preconditions.checkNotNull(operation, "Must provide an operation");
        return SqlCheckedExecutor.call(() -> {
            // The connection is closed after commit or rollback, including when the catch block
            // rethrows.
            try (final Connection connection = dataSource.getConnection()) {
                try {
                    // Turned off so all statements of the operation commit or roll back together.
                    connection.setAutoCommit(false);
                    T result = performInTimerContext(operation, connection);
                    connection.commit();
                    return result;
                } catch (SQLException | RuntimeException e) {
                    // A failed rollback is only logged, so the original exception is still the one
                    // thrown.
                    rollback(connection);
                    if (e instanceof SQLException && SqlExceptions.isDeadlock((SQLException) e)) {
                        // The dump shows what other threads were doing when the deadlock was
                        // reported.
                        logger.warn(MessageFormat.format("SQL deadlock encountered. Thread dump follows:\n{0}",
                                threadDumper.dumpAllThreads()));
                    }

                    // The causal chain includes e itself, so a direct SQLException is checked too,
                    // not only wrapped ones.
                    if (Throwables.getCausalChain(e).stream().anyMatch(
                            this::isMySqlFourByteCharacterException)) {
                        throw new MySqlFourByteCharacterException(e);
                    }

                    // Left to SqlCheckedExecutor.call, which maps known SQL error kinds such as
                    // deadlocks and constraint violations.
                    throw e;
                }
            }
        });
    }

    private boolean isMySqlFourByteCharacterException(Throwable throwable) {
        // The data source is passed so the check can depend on which database is behind it.
        return throwable instanceof SQLException &&
                SqlExceptions.isMySqlFourByteCharacterException((SQLException) throwable, dataSource);
    }

    private <T> T performInTimerContext(NamedSqlOperation<T> operation, final Connection connection)
            throws SQLException {
        Timer timer = metricsService.timer(operation.getMetricsName());
        // Closing the context stops the timer even when apply throws; commit time is not included.
        try (Timer.TimerContext context = timer.time()) {
            return operation.apply(connection);
        }
    }

    private void rollback(Connection connection) {
        try {
            connection.rollback();
        } catch (SQLException e) {
            logger.debug("Unexpected error while rolling back changes", e);
        }
    }
}

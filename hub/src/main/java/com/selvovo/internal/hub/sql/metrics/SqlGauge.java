/*
 * Base for gauges whose value is a single long read by one SQL query that the subclass supplies.
 * Each read opens its own connection and closes it afterwards, and the gauge reports -1 instead of
 * throwing.
 */
package com.selvovo.internal.hub.sql.metrics;

import com.google.common.base.Preconditions;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.storage.exceptions.DatabaseNotAvailableException;
import com.selvovo.metrics.Gauge;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Optional;

import javax.sql.DataSource;

import org.slf4j.Logger;

abstract class SqlGauge implements Gauge<Long> {

    private final Logger logger;
    private final DataSource dataSource;

    SqlGauge(DataSource dataSource, Logger logger) {
        this.dataSource = Preconditions.checkNotNull(dataSource);
        this.logger = Preconditions.checkNotNull(logger);
    }

    @Override
    public Long getValue() {
        try {
            try (Connection connection = dataSource.getConnection()) {
                // When the query returns no row, Optional.get throws NoSuchElementException. The
                // general handler below logs it and returns -1.
                return getValue(connection).get();
            }
        } catch (DatabaseNotAvailableException e) {
            // An unavailable database gives -1 without logging.
            return -1L;
        } catch (Exception e) {
            // Any other failure is logged with its stack trace before -1 is returned.
            logger.error(MessageFormat.format("Failed to compute value: {0}", e.getMessage()), e);
            return -1L;
        }
    }

    protected Optional<Long> getValue(Connection connection) {
        return new SingleValueSqlPreparedStatement<Long>(connection, getSqlStatement()) {
            @Override
            protected Long createValue(ResultSet resultSet) throws SQLException {
                // JDBC getLong returns 0 for SQL NULL, so a SUM over no rows reads as 0.
                return resultSet.getLong(1);
            }
        }.perform();
    }

    protected abstract String getSqlStatement();
}

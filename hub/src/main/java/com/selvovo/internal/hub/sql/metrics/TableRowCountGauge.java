package com.selvovo.internal.hub.sql.metrics;

import com.google.common.base.Preconditions;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A gauge which determines the number of rows in a given table.
 */
class TableRowCountGauge extends SqlGauge {

    private final String tableName;
    private final SqlMetricsStatements statements;

    /**
     * Create a new gauge.
     * <p>
     * Uses the default logger.
     *
     * @param dataSource
     *            the data source
     * @param tableName
     *            the name of the table
     * @param statements
     *            the dialect-specific SQL statements
     */
    TableRowCountGauge(DataSource dataSource, String tableName, SqlMetricsStatements statements) {
        // Delegates with a logger named after this class; the four-argument form lets a caller
        // supply its own.
        this(dataSource, tableName, LoggerFactory.getLogger(TableRowCountGauge.class), statements);
    }

    /**
     * Create a new gauge.
     *
     * @param dataSource
     *            the data source
     * @param tableName
     *            the name of the table
     * @param log
     *            the logger
     * @param statements
     *            the dialect-specific SQL statements
     */
    TableRowCountGauge(DataSource dataSource, String tableName, Logger log, SqlMetricsStatements statements) {
        super(dataSource, log);
        // Both the name and the statement source are required; a null fails here, not at query
        // time.
        this.tableName = Preconditions.checkNotNull(tableName);
        this.statements = Preconditions.checkNotNull(statements);
    }

    /**
     * Get the name of the table.
     *
     * @return the table name
     */
    public String getTableName() {
        return tableName;
    }

    @Override
    protected String getSqlStatement() {
        // The row count SQL comes entirely from the dialect provider, so quoting of the table name
        // is its responsibility.
        return statements.countRows(tableName);
    }
}

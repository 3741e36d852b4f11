package com.selvovo.internal.hub.sql.metrics;

import com.google.common.base.Preconditions;
import com.selvovo.hub.sql.datasource.DataSourceMatchers;

import java.sql.Connection;
import java.util.Optional;

import javax.sql.DataSource;

import org.slf4j.LoggerFactory;

/**
 * A gauge which determines the size of a table.
 */
public class TableSizeGauge extends SqlGauge {

    private static final long ORACLE_EMPTY_TABLE_SIZE = 65536;

    private final String tableName;
    private final SqlMetricsStatements statements;
    private final DataSource dataSource;

    /**
     * Create a new gauge.
     *
     * @param dataSource
     *            the data source
     * @param tableName
     *            the name of the table
     * @param statements
     *            the dialect-specific SQL statements
     */
    TableSizeGauge(DataSource dataSource, String tableName, SqlMetricsStatements statements) {
        super(dataSource, LoggerFactory.getLogger(TableSizeGauge.class));
        // Kept separately from the superclass so getValue can test which dialect the data source
        // is.
        this.dataSource = Preconditions.checkNotNull(dataSource);
        this.tableName = Preconditions.checkNotNull(tableName);
        this.statements = Preconditions.checkNotNull(statements);
    }

    /**
     * Get the name of the table.
     *
     * @return the table name
     */
    String getTableName() {
        return tableName;
    }

    @Override
    protected String getSqlStatement() {
        // The SQL comes from the dialect provider, which handles escaping of the table name.
        return statements.tableSize(tableName);
    }

    @Override
    protected Optional<Long> getValue(Connection connection) {
        Optional<Long> size = super.getValue(connection);
        if (!size.isPresent() && DataSourceMatchers.oracle().matches(dataSource)) {
            // On Oracle a missing size is reported as 65536 bytes instead of empty; other
            // databases keep the empty result.
            return Optional.of(ORACLE_EMPTY_TABLE_SIZE);
        }
        return size;
    }

}

/*
 * Registers two gauges for each database table, a row count and a table size, under one shared
 * base name. Each subclass picks its database by the matcher it passes to the constructor.
 * initialize lists the tables and builds a TableRowCountGauge and a TableSizeGauge for each one,
 * both from the same data source and dialect statements. The table list comes from the dialect's
 * own listing query when there is one, otherwise from JDBC metadata. matches delegates to the
 * matcher, so a caller can choose the subclass that fits a given data source.
 */
package com.selvovo.internal.hub.sql.metrics;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.sql.datasource.DataSourceMatcher;
import com.selvovo.hub.sql.statement.MultiValueSqlPreparedStatement;
import com.selvovo.hub.transaction.ExternalPersistence;
import com.selvovo.internal.hub.sql.SqlCheckedExecutor;
import com.selvovo.metrics.MetricsName;
import com.selvovo.metrics.MetricsService;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.sql.DataSource;

public abstract class DefaultSqlMetrics implements SqlMetrics {

    /**
     * Package-visible so dialect subclasses, such as the Derby one, build their own metric names
     * under the same root.
     */
    static final MetricsName METRICS_BASE_NAME = MetricsName.name("com", "tasktop", "hub", "sql");

    private final MetricsService metricsService;
    private final DataSource dataSource;
    private final SqlMetricsStatements statements;
    private final DataSourceMatcher matcher;

    public DefaultSqlMetrics(MetricsService metricsService, @ExternalPersistence DataSource dataSource,
            SqlMetricsStatements statements, DataSourceMatcher matcher) {
        this.matcher = matcher;
        this.metricsService = Preconditions.checkNotNull(metricsService);
        this.dataSource = Preconditions.checkNotNull(dataSource);
        this.statements = Preconditions.checkNotNull(statements);
    }

    /**
     * Row-count gauges are registered before size gauges. Each step fetches the table list again,
     * so the listing query or metadata lookup runs twice.
     */
    public void initialize() {
        initializeTableRowCountMetrics();
        initializeTableSizeMetrics();
    }

    private void initializeTableRowCountMetrics() {
        for (String tableName : getTableNames()) {
            // For table work_item the gauge name is the base name followed by table, WORK_ITEM and
            // rowCount. It is registered with a 60-second period.
            getMetricsService()
                    .registerGauge(
                            MetricsName.name(METRICS_BASE_NAME, "table", metricName(tableName), "rowCount"),
                            new TableRowCountGauge(getDataSource(), tableName, getStatements()), 60, TimeUnit.SECONDS);
        }
    }

    private void initializeTableSizeMetrics() {
        for (String tableName : getTableNames()) {
            getMetricsService().registerGauge(MetricsName.name(METRICS_BASE_NAME, "table", metricName(tableName), "tableSize"), new TableSizeGauge(getDataSource(), tableName, getStatements()), 60,
                    TimeUnit.SECONDS);
        }
    }

    /**
     * An empty Optional from listTables falls back to metadata. A present one is run as a query,
     * and the first column of each row names a table.
     */
    protected Set<String> getTableNames() {
        return statements.listTables().map(queryToTables())
                .orElseGet(() -> getTablesNamesViaMetadata());
    }

    private Set<String> getTablesNamesViaMetadata() {
        ImmutableSet.Builder<String> builder = ImmutableSet.builder();
        SqlCheckedExecutor.run(() -> {
            // Schema pattern % takes tables from every schema in the connection's catalog. The set
            // builder keeps a single entry when two schemas share a table name.
            try (Connection connection = dataSource.getConnection();
                    ResultSet resultSet = connection.getMetaData().getTables(connection.getCatalog(), "%", "%",
                            new String[] { "TABLE" })) {
                while (resultSet.next()) {
                    builder.add(resultSet.getString(3)); // column 3: TABLE_NAME
                }
            }
        });
        return builder.build();
    }

    private Function<String, Set<String>> queryToTables() {
        return query -> {
            return SqlCheckedExecutor.call(() -> {
                // The connection is opened for this one query and closed by try-with-resources
                // before the immutable copy is returned.
                try (Connection connection = dataSource.getConnection()) {
                    return ImmutableSet
                            .copyOf(new MultiValueSqlPreparedStatement<String>(connection, query) {
                                @Override
                                protected String createValue(ResultSet resultSet) throws SQLException {
                                    return resultSet.getString(1);
                                }
                            }.perform());
                }
            });
        };
    }

    protected MetricsService getMetricsService() {
        return metricsService;
    }

    protected DataSource getDataSource() {
        return dataSource;
    }

    protected SqlMetricsStatements getStatements() {
        return statements;
    }

    /**
     * Derive a metrics name from a table name. Upper cases the entire name for consistency.
     *
     * @param tableName
     *            database table name.
     * @return metrics name
     */
    private String metricName(String tableName) {
        // Locale.ENGLISH gives the same result under any default locale, so a Turkish locale
        // cannot turn i into a dotted capital I.
        return tableName.toUpperCase(Locale.ENGLISH);
    }

    @Override
    public boolean matches(DataSource dataSource) {
        return matcher.matches(dataSource);
    }

}

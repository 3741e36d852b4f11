/*
 * PostgreSQL flavor of the per-table metrics. It adds no gauges of its own and is picked by the
 * Postgres external data source matcher.
 */
package com.selvovo.internal.hub.sql.metrics;

import com.selvovo.internal.hub.sql.datasource.ExternalDataSourceMatcher;
import com.selvovo.metrics.MetricsService;

import javax.inject.Inject;
import javax.sql.DataSource;

public class PostgresSqlMetrics extends DefaultSqlMetrics {

    @Inject
    public PostgresSqlMetrics(MetricsService metricsService, DataSource dataSource, SqlMetricsStatements statements) {
        super(metricsService, dataSource, statements, ExternalDataSourceMatcher.postgres());
    }
}

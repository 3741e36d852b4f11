/*
 * Returns the first injected lifecycle whose matches accepts the configured data source, and
 * defaultSqlMetrics when none does. Each call to get checks again. If several lifecycles match,
 * the set's iteration order decides which one is returned. The constructor rejects a null or empty
 * set, a null data source and a null default.
 */
package com.selvovo.internal.hub.sql.metrics;

import com.google.common.base.Preconditions;
import com.selvovo.hub.transaction.ExternalPersistence;

import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.sql.DataSource;

import org.springframework.stereotype.Component;

/**
 * Convenience to centrally provide a {@link SqlMetricsLifecycle} appropriate for the configured {@link DataSource}.
 *
 */
@Component
public class SqlMetricsLifecycleProvider implements Provider<SqlMetricsLifecycle> {

    private final Set<SqlMetricsLifecycle> sqlMetricsLifecycles;
    private final DataSource dataSource;
    private final SqlMetrics defaultSqlMetrics;

    @Inject
    public SqlMetricsLifecycleProvider(Set<SqlMetricsLifecycle> sqlMetricsLifecycles,
            @ExternalPersistence DataSource dataSource, SqlMetrics defaultSqlMetrics) {
        Preconditions.checkNotNull(sqlMetricsLifecycles, "Must provide sqlMetricsLifecycles");
        Preconditions.checkArgument(!sqlMetricsLifecycles.isEmpty(), "Must provide at least one sqlMetricsLifecycle");
        this.sqlMetricsLifecycles = sqlMetricsLifecycles;
        this.dataSource = Preconditions.checkNotNull(dataSource, "Must provide a dataSource");
        this.defaultSqlMetrics = Preconditions.checkNotNull(defaultSqlMetrics, "Must provide defaultSqlMetrics");
    }

    @Override
    public SqlMetricsLifecycle get() {
        return sqlMetricsLifecycles.stream()
                .filter(lifecycle -> lifecycle.matches(dataSource))
                .findFirst()
                .orElse(defaultSqlMetrics);
    }

}

package com.selvovo.internal.hub.sql.metrics;

import com.selvovo.hub.lifecycle.MetricsLifecycle;
import com.selvovo.hub.sql.datasource.DataSourceMatcher;

/**
 * Data source-adapted lifecycle interface to manage metrics. Implemented for each type of database.
 *
 */
public interface SqlMetricsLifecycle extends MetricsLifecycle, DataSourceMatcher {

}

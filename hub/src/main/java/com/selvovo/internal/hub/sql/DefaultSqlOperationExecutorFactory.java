/*
 * Builds DefaultSqlOperationExecutor instances for a given DataSource, all sharing the injected
 * metrics service and thread dumper. Each create call returns a new executor, and a null
 * dataSource fails with NullPointerException before any executor is built.
 */
package com.selvovo.internal.hub.sql;

import com.google.common.base.Preconditions;
import com.selvovo.hub.executor.ThreadDumper;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.SqlOperationExecutorFactory;
import com.selvovo.metrics.MetricsService;

import javax.inject.Inject;
import javax.sql.DataSource;

import org.springframework.stereotype.Component;

@Component
public class DefaultSqlOperationExecutorFactory implements SqlOperationExecutorFactory {

    private final MetricsService metricsService;
    private final ThreadDumper threadDumper;

    @Inject
    public DefaultSqlOperationExecutorFactory(MetricsService metricsService, ThreadDumper threadDumper) {
        this.metricsService = metricsService;
        this.threadDumper = threadDumper;
    }

    @Override
    public SqlOperationExecutor create(DataSource dataSource) {
        return new DefaultSqlOperationExecutor(metricsService,
                Preconditions.checkNotNull(dataSource, "Must provide a dataSource"), threadDumper);
    }

}

/*
 * Pairs an SQL operation on a connection with a MetricsName, so an executor can run the operation
 * and record it under that name. Instances are built only through create, and apply passes the
 * connection straight to the wrapped operation.
 */
package com.selvovo.hub.sql;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.metrics.MetricsName;

import java.sql.Connection;
import java.sql.SQLException;

public class NamedSqlOperation<T> implements SqlFunction<Connection, T> {

    public static <T> NamedSqlOperation<T> create(MetricsName metricsName, SqlFunction<Connection, T> operation) {
        return new NamedSqlOperation<T>(metricsName, operation);

    }

    private final MetricsName metricsName;
    private final SqlFunction<Connection, T> operation;

    /**
     * A null name or operation fails here with a NullPointerException carrying the given message.
     */
    private NamedSqlOperation(MetricsName metricsName, SqlFunction<Connection, T> operation) {
        this.metricsName = checkNotNull(metricsName, "Must provide a metricsName");
        this.operation = checkNotNull(operation, "Must provide an operation");
    }

    public MetricsName getMetricsName() {
        return metricsName;
    }

    @Override
    public T apply(Connection t) throws SQLException {
        // Returns the wrapped operation's result and lets its SQLException through.
        return operation.apply(t);
    }
}

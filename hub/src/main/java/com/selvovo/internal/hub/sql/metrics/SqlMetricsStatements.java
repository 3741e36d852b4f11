/*
 * Dialect SQL text for counting rows, measuring table size and, optionally, listing tables.
 */
package com.selvovo.internal.hub.sql.metrics;

import com.selvovo.hub.sql.statement.SqlStatements;

import java.util.Optional;

public interface SqlMetricsStatements extends SqlStatements {

    String countRows(String tableName);

    String tableSize(String tableName);

    /**
     * Empty means callers fall back to JDBC metadata.
     */
    Optional<String> listTables();
}

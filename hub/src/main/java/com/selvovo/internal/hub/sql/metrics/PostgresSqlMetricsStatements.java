/*
 * PostgreSQL dialect: an injected quoting strategy, no uncommitted-read suffix, and table size
 * from pg_total_relation_size, which includes the table's indexes and TOAST data.
 */
package com.selvovo.internal.hub.sql.metrics;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;
import com.selvovo.hub.sql.statement.PostgreSqlQuotingStrategy;

import javax.inject.Inject;

public class PostgresSqlMetricsStatements extends DefaultSqlMetricsStatements {

    @Inject
    public PostgresSqlMetricsStatements(PostgreSqlQuotingStrategy quotingStrategy) {
        super(DataSourceMatchers.postgres(), quotingStrategy);
    }

    @Override
    public String tableSize(String tableName) {
        return String
                .format("SELECT pg_total_relation_size(C.oid) FROM pg_class C LEFT JOIN pg_namespace N ON (N.oid = C.relnamespace) WHERE nspname = current_schema() AND lower(relname) = lower('%s')",
                        tableName);
    }

    @Override
    protected String uncommittedRead() {
        return "";
    }
}

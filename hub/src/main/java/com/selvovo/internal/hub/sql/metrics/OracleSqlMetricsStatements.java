/*
 * Oracle dialect: double-quote quoting, no uncommitted-read suffix, table size from the current
 * user's segments, and its own table listing query.
 */
package com.selvovo.internal.hub.sql.metrics;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;
import com.selvovo.hub.sql.statement.DefaultSqlIdentifierQuotingStrategy;

import java.util.Optional;

class OracleSqlMetricsStatements extends DefaultSqlMetricsStatements {

    OracleSqlMetricsStatements() {
        super(DataSourceMatchers.oracle(), new DefaultSqlIdentifierQuotingStrategy("\""));
    }

    @Override
    public String tableSize(String tableName) {
        // The segment name is matched exactly, so the table name's case must match the case stored
        // in the dictionary.
        return String.format("SELECT BYTES FROM USER_SEGMENTS WHERE SEGMENT_NAME = '%s'", tableName);
    }

    @Override
    public Optional<String> listTables() {
        // A present query makes DefaultSqlMetrics list the user's own tables with it instead of
        // using JDBC metadata.
        return Optional.of("SELECT object_name FROM user_objects WHERE object_type = 'TABLE'");
    }

    @Override
    protected String uncommittedRead() {
        return "";
    }

}

/*
 * MySQL dialect: backtick quoting, no uncommitted-read suffix, and table size taken as data plus
 * index length from information_schema.
 */
package com.selvovo.internal.hub.sql.metrics;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;
import com.selvovo.hub.sql.statement.DefaultSqlIdentifierQuotingStrategy;

public class MySqlSqlMetricsStatements extends DefaultSqlMetricsStatements {

    public MySqlSqlMetricsStatements() {
        super(DataSourceMatchers.mysql(), new DefaultSqlIdentifierQuotingStrategy("`"));
    }

    @Override
    public String tableSize(String tableName) {
        // The lookup is limited to database(), the current schema. For ORDERS the condition
        // becomes table_name = "ORDERS".
        return String
                .format(
                        "SELECT (data_length + index_length) FROM information_schema.TABLES WHERE table_schema = database() AND table_name = \"%s\"",
                        tableName);
    }

    @Override
    protected String uncommittedRead() {
        return "";
    }
}

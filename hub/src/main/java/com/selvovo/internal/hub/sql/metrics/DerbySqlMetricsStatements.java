/*
 * Derby dialect: row counts end in WITH UR so they read uncommitted data, and table size sums
 * allocated pages times page size from the SpaceTable diagnostic for the table in schema APP.
 */
package com.selvovo.internal.hub.sql.metrics;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;
import com.selvovo.hub.sql.statement.DefaultSqlIdentifierQuotingStrategy;

import java.text.MessageFormat;

public class DerbySqlMetricsStatements extends DefaultSqlMetricsStatements {

    public DerbySqlMetricsStatements() {
        super(DataSourceMatchers.derby(), new DefaultSqlIdentifierQuotingStrategy("\""));
    }

    @Override
    public String uncommittedRead() {
        return " WITH UR";
    }

    @Override
    public String tableSize(String tableName) {
        // MessageFormat treats a single quote as an escape, so each doubled quote prints as one.
        // ORDERS therefore yields SpaceTable('APP','ORDERS').
        return MessageFormat
                .format("SELECT sum(numallocatedpages*pagesize) FROM new org.apache.derby.diag.SpaceTable(''APP'',''{0}'') x", tableName);
    }
}

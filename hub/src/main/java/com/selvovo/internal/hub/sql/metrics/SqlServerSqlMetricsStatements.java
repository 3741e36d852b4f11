/*
 * Supplies SQL Server text for the metrics statements: a NOLOCK table hint for uncommitted reads,
 * a query listing tables in the current user's default schema, and a table size query that sums
 * allocation pages.
 */
package com.selvovo.internal.hub.sql.metrics;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;
import com.selvovo.hub.sql.statement.DefaultSqlIdentifierQuotingStrategy;

import java.util.Optional;

/**
 * A dialect-specific statement provider for MS SQL Server.
 */
public class SqlServerSqlMetricsStatements extends DefaultSqlMetricsStatements {

    /**
     * Create a new statement provider for MS SQL Server.
     */
    public SqlServerSqlMetricsStatements() {
        super(DataSourceMatchers.sqlServer(), new DefaultSqlIdentifierQuotingStrategy("\""));
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public String uncommittedRead() {
        return " WITH (NOLOCK)";
    }

    @Override
    public Optional<String> listTables() {
        return Optional.of("SELECT name FROM sys.tables WHERE schema_id = SCHEMA_ID()");
    }

    @Override
    public String tableSize(String tableName) {
        // Bytes are total pages times 8192, e.g. 10 pages give 81920. Single quotes in the name
        // are doubled so it stays inside the string literal. Grouping by p.Rows can return several
        // rows when partitions hold different row counts.
        return String.format("SELECT (SUM(a.total_pages) * 8192) FROM "
                + "sys.tables t INNER JOIN sys.indexes i ON t.object_id = i.object_id INNER JOIN "
                + "sys.partitions p ON i.object_id = p.object_id AND i.index_id = p.index_id INNER JOIN "
                + "sys.allocation_units a ON p.partition_id = a.container_id " + "WHERE t.schema_id = SCHEMA_ID() "
                + "AND t.NAME = '%s' " + "GROUP BY p.Rows", tableName.replace("'", "''"));
    }
}

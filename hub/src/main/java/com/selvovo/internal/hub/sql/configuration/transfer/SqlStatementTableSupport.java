/*
 * Produces the column list and the placeholder list for SQL statements on one table, always in
 * case-insensitive name order. This keeps the select clause, the "?" clause and getColumns aligned
 * position by position.
 */
package com.selvovo.internal.hub.sql.configuration.transfer;

import com.google.common.base.Preconditions;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Helper class that provides select / parameter clauses for a table.
 */
class SqlStatementTableSupport {
    private final SqlTable table;

    public SqlStatementTableSupport(SqlTable table) {
        this.table = Preconditions.checkNotNull(table);
    }
    
    public String getColumnSelectClause() {
        return sortedColumns().map(column -> column.getEscapedIdentifier())
                .collect(Collectors.joining(", "));
    }

    /**
     * Gives one placeholder per column, in the same order as the select clause; three columns give
     * "?, ?, ?".
     */
    public String getColumnValueClause() {
        return sortedColumns().map(column -> "?").collect(Collectors.joining(", "));
    }

    public List<SqlColumn> getColumns() {
        return sortedColumns().collect(Collectors.toList());
    }

    /**
     * Sorts again on every call. Names that differ only in case compare equal and keep their
     * original relative order.
     */
    private Stream<SqlColumn> sortedColumns() {
        return table.getColumns().stream().sorted(columnsByName());
    }

    private Comparator<SqlColumn> columnsByName() {
        return (a, b) -> a.getName().compareToIgnoreCase(b.getName());
    }
}

package com.selvovo.internal.hub.sql.configuration.transfer;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;

/**
 * Value type used to maintain metadata about a database table.
 */
class SqlTable {
    private final String name;
    private final String escapedIdentifier;
    private final List<SqlColumn> columns;
    private final int rowCount;

    public SqlTable(String name, String escapedIdentifier, List<SqlColumn> columns, int recordCount) {
        this.name = Preconditions.checkNotNull(name);
        this.escapedIdentifier = Preconditions.checkNotNull(escapedIdentifier);
        // The column list is copied, so later changes to the caller's list do not affect this
        // table.
        this.columns = ImmutableList.copyOf(Preconditions.checkNotNull(columns));
        // This is a snapshot taken when metadata was read. It can be stale once rows change.
        this.rowCount = recordCount;
    }

    public String getName() {
        return name;
    }

    /**
     * Return the name of this table, suitably escaped for use in SQL. See
     * {@code Database#escapeTableName(String, String, String)}.
     */
    public String getEscapedIdentifier() {
        return escapedIdentifier;
    }

    public List<SqlColumn> getColumns() {
        return columns;
    }

    /**
     * Return the number of records in the table when its metadata was read.
     */
    public int getRowCount() {
        return rowCount;
    }


    /**
     * Return the {@link SqlColumn} with the given name, if it exists.
     */
    public Optional<SqlColumn> getColumnByName(String columnName) {
        // Matching ignores case. If several columns match, any one of them may be returned.
        return columns.stream().filter(c -> c.getName().equalsIgnoreCase(columnName)).findAny();
    }
}

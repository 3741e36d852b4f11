package com.selvovo.internal.hub.sql.configuration.transfer;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.stream.Collectors;

class SqlSchema {
    private final List<SqlTable> tables;
    private final boolean hasLiquibaseTables;

    public SqlSchema(List<SqlTable> tables, boolean hasLiquibaseTables) {
        this.tables = ImmutableList.copyOf(Preconditions.checkNotNull(tables));
        this.hasLiquibaseTables = hasLiquibaseTables;
    }

    public List<SqlTable> getTables() {
        return tables;
    }

    /**
     * Return true if the database is known to be "empty".
     */
    public boolean isEmpty() {
        // A database holding only the Liquibase tables is not empty, since those tables are left
        // out of the table list but still recorded by the flag.
        return !hasLiquibaseTables && tables.isEmpty();
    }

    /**
     * Return the sum number of rows for all tables.
     */
    public int getRowCount() {
        // Sums as int, so a total above Integer.MAX_VALUE wraps around silently.
        return getTables().stream().collect(Collectors.summingInt(SqlTable::getRowCount));
    }
}

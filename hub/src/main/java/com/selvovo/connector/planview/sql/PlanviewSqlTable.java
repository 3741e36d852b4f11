/*
 * Holds a table name, stored with the database path placeholder in front, and an optional alias.
 * The factory writes the alias after the name in FROM and JOIN clauses.
 */
package com.selvovo.connector.planview.sql;

import static com.google.common.base.Preconditions.checkNotNull;

import org.eclipse.jdt.annotation.Nullable;

public class PlanviewSqlTable {

    private final String name;
    /**
     * Null unless the two-argument constructor is used.
     */
    @Nullable
    private String alias;

    PlanviewSqlTable(String name, String alias) {
        this(name);
        checkNotNull(alias, "alias must not be null");
        this.alias = alias;
    }

    PlanviewSqlTable(String name) {
        checkNotNull(name, "name must not be null");

        // Table names are prefixed with the database path placeholder.
        this.name = "[DBPATH]" + name;
    }

    String getName() {
        return name;
    }

    @Nullable
    String getAlias() {
        return alias;
    }
}

/*
 * Holds one column name for a GROUP BY entry; the package-private constructor rejects null or
 * empty names, so every instance carries a non-empty column.
 */
package com.selvovo.connector.planview.sql;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

public class PlanviewSqlGroup {

    private final String column;

    PlanviewSqlGroup(String column) {
        checkNotNull(column, "column must not be null");
        checkArgument(!column.isEmpty(), "column must not be empty");
        this.column = column;
    }

    String getColumn() {
        return column;
    }
}

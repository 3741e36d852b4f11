/*
 * An ORDER BY entry naming one column and a direction, both required to be non-null.
 */
package com.selvovo.connector.planview.sql;

import static com.google.common.base.Preconditions.checkNotNull;

public class PlanviewSqlOrderByColumn implements PlanviewSqlOrder {

    private final String column;
    private final PlanviewSqlOrderDirection direction;

    PlanviewSqlOrderByColumn(String column, PlanviewSqlOrderDirection direction) {
        checkNotNull(column, "column must not be null");
        checkNotNull(direction, "direction must not be null");
        this.column = column;
        this.direction = direction;
    }

    @Override
    public String getSqlExpression() {
        // Relies on the enum's default toString, so column "name" with DESC yields "name DESC".
        return column + " " + direction;
    }

    String getColumn() {
        return column;
    }

    PlanviewSqlOrderDirection getDirection() {
        return direction;
    }
}

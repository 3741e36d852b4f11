/*
 * Describes one join of a query: its type, its target and its ON condition. The target is either a
 * table or a sub query, decided by which constructor runs, and the package-private getters expose
 * the parts to the rest of the package.
 */
package com.selvovo.connector.planview.sql;

import static com.google.common.base.Preconditions.checkNotNull;

import org.eclipse.jdt.annotation.Nullable;

public class PlanviewSqlJoin {

    private final PlanviewSqlJoinType type;
    /**
     * Exactly one of table and subQuery is non-null: each constructor null-checks and sets only
     * its own target, leaving the other null.
     */
    private @Nullable PlanviewSqlTable table;
    private @Nullable PlanviewSqlSubQuery subQuery;
    private final PlanviewSqlQueryCondition on;

    PlanviewSqlJoin(PlanviewSqlJoinType type, PlanviewSqlTable table, PlanviewSqlQueryConditionComparison on) {
        checkNotNull(table, "table must not be null");
        this.table = table;
        this.type = type;
        this.on = on;
        validateArguments();
    }

    PlanviewSqlJoin(PlanviewSqlJoinType type, PlanviewSqlSubQuery subQuery, PlanviewSqlQueryConditionComparison on) {
        checkNotNull(subQuery, "sub query must not be null");
        this.subQuery = subQuery;
        this.type = type;
        this.on = on;
        validateArguments();
    }

    /**
     * Same as the first constructor but accepts any condition, such as a compound OR condition, as
     * the ON clause.
     */
    PlanviewSqlJoin(PlanviewSqlJoinType type, PlanviewSqlTable table, PlanviewSqlQueryCondition on) {
        checkNotNull(table, "table must not be null");
        this.table = table;
        this.type = type;
        this.on = on;
        validateArguments();
    }

    private void validateArguments() {
        checkNotNull(type, "join type must not be null");
        checkNotNull(on, "query condition must not be null");
    }

    PlanviewSqlJoinType getType() {
        return type;
    }

    @Nullable
    PlanviewSqlTable getTable() {
        return table;
    }

    @Nullable
    PlanviewSqlSubQuery getSubQuery() {
        return subQuery;
    }

    PlanviewSqlQueryCondition getOn() {
        return on;
    }
}

/*
 * Pairs a nested query builder with the alias it is referenced by. The factory renders it as
 * "(nested SELECT) AS alias" in the select list or as a join source.
 */
package com.selvovo.connector.planview.sql;

import static com.google.common.base.Preconditions.checkNotNull;

import org.eclipse.jdt.annotation.Nullable;

public class PlanviewSqlSubQuery {

    private final PlanviewSqlQueryBuilder queryBuilder;
    /**
     * Set only by the two-argument constructor; the one-argument form leaves it null.
     */
    @Nullable
    private String alias;

    public PlanviewSqlSubQuery(PlanviewSqlQueryBuilder queryBuilder, String alias) {
        this(queryBuilder);
        checkNotNull(alias, "alias must not be null");
        this.alias = alias;
    }

    public PlanviewSqlSubQuery(PlanviewSqlQueryBuilder queryBuilder) {
        checkNotNull(queryBuilder, "query builder must not be null");
        this.queryBuilder = queryBuilder;
    }

    public PlanviewSqlQueryBuilder getQueryBuilder() {
        return queryBuilder;
    }

    @Nullable
    String getAlias() {
        return alias;
    }

}

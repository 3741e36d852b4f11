/*
 * Combines child conditions under one operator and renders them as a parenthesized group. The
 * factory can place the group in WHERE or join ON clauses, and groups can contain other groups.
 */
package com.selvovo.connector.planview.sql;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.collect.Lists.transform;

import com.google.common.base.Function;
import com.google.common.base.Joiner;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

class QueryConditionCompound implements PlanviewSqlQueryCondition {

    private final String operator;
    private final List<PlanviewSqlQueryCondition> conditions;

    public QueryConditionCompound(String operator, List<PlanviewSqlQueryCondition> conditions) {
        checkNotNull(operator, "operator must not be null");
        checkNotNull(conditions, "conditions must not be null");
        for (PlanviewSqlQueryCondition condition : conditions) {
            checkNotNull(condition, "conditions must not contain null");
        }

        this.operator = operator;
        // The list passed in is kept as is, not copied. The null check above covers only what the
        // list contains at construction.
        this.conditions = conditions;
    }

    @Override
    public String toString() {
        StringBuilder query = new StringBuilder();
        // An empty list renders as an empty string, with no parentheses.
        if (!conditions.isEmpty()) {
            query.append("(");
            // The operator is used verbatim as the separator, so it needs its own spaces. " OR "
            // over a=1 and b=2 gives "(a=1 OR b=2)"; nested compounds render recursively.
            Joiner.on(operator).appendTo(query, transform(conditions, transformCondition()));
            query.append(")");
        }
        return query.toString();
    }

    private Function<PlanviewSqlQueryCondition, String> transformCondition() {
        return new Function<PlanviewSqlQueryCondition, String>() {
            @Override
            public String apply(@Nullable PlanviewSqlQueryCondition input) {
                checkNotNull(input, "condition must not be null");
                return input.toString();
            }
        };
    }
}

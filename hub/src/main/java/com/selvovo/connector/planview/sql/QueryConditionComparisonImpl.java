/*
 * Represents a single comparison condition, rendered by joining column, operator and value into
 * one string.
 */
package com.selvovo.connector.planview.sql;

import static com.google.common.base.Preconditions.checkNotNull;

class QueryConditionComparisonImpl implements PlanviewSqlQueryConditionComparison {

    private final String column;
    private final String operator;
    private final String conditionalValue;

    public QueryConditionComparisonImpl(String column, String operator, String conditionalValue) {
        checkNotNull(column, "column must not be null");
        checkNotNull(operator, "operator must not be null");
        checkNotNull(conditionalValue, "conditional value must not be null");

        this.column = column;
        this.operator = operator;
        this.conditionalValue = conditionalValue;
    }

    String getColumn() {
        return column;
    }

    String getOperator() {
        return operator;
    }

    String getConditionalValue() {
        return conditionalValue;
    }

    @Override
    public String toString() {
        // The parts are joined with no separator, so any spacing or quoting must be inside the
        // strings. Column "status", operator "=" and value "'open'" give "status='open'".
        return getColumn() + getOperator() + getConditionalValue();
    }

}

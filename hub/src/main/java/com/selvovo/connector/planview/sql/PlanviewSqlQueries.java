/*
 * Static entry point for the query builder DSL: select starts a PlanviewSqlQueryBuilder, and the
 * other factories create tables, joins, groups, orders, sub queries and WHERE conditions to pass
 * to it. Each comparison factory renders its right-hand side to a string at once, by calling apply
 * on the function or by building the sub query's SQL, and hands column, operator and value to
 * PlanviewSqlQueryConditions.comparison. Conditions are therefore fixed text: changes made to a
 * sub query builder after in, exists or notExists was called do not reach the condition.
 */
package com.selvovo.connector.planview.sql;

import static com.google.common.base.Preconditions.checkNotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlanviewSqlQueries {

    private static final String COLUMN_MESSAGE = "column must not be null";

    public static PlanviewSqlQueryBuilder select(String column) {
        checkNotNull(column, COLUMN_MESSAGE);
        // Passes an empty array so the call resolves to the varargs overload; select("a") yields
        // the single-column list [a].
        return select(column, new String[0]);
    }

    public static PlanviewSqlQueryBuilder select(String column, String... otherColumns) {
        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before the
        // other columns are appended; select("a", "b", "c") gives [a, b, c].
        List<String> columns = new ArrayList<>(Arrays.asList(column));
        columns.addAll(Arrays.asList(otherColumns));
        // A null first column is caught here by validateColumns, as no earlier check in this
        // overload covers it.
        validateColumns(columns);
        return new PlanviewSqlQueryBuilder(columns);
    }

    public static PlanviewSqlQueryBuilder select(List<String> columns) {
        checkNotNull(columns, "columns must not be null");
        validateColumns(columns);
        return new PlanviewSqlQueryBuilder(columns);
    }

    /**
     * Rejects any null entry; empty strings and an empty list pass.
     */
    private static void validateColumns(List<String> columns) {
        for (String column : columns) {
            checkNotNull(column, "columns must not be null");
        }
    }

    public static PlanviewSqlTable table(String name) {
        return new PlanviewSqlTable(name);
    }

    public static PlanviewSqlTable table(String name, String alias) {
        return new PlanviewSqlTable(name, alias);
    }

    public static PlanviewSqlOrderByColumn orderByColumn(String column, PlanviewSqlOrderDirection direction) {
        return new PlanviewSqlOrderByColumn(column, direction);
    }

    public static PlanviewSqlGroup group(String column) {
        return new PlanviewSqlGroup(column);
    }

    public static PlanviewSqlJoin join(PlanviewSqlJoinType type, PlanviewSqlTable table,
            PlanviewSqlQueryConditionComparison on) {
        return new PlanviewSqlJoin(type, table, on);
    }

    public static PlanviewSqlJoin join(PlanviewSqlJoinType type, PlanviewSqlSubQuery subQuery,
            PlanviewSqlQueryConditionComparison on) {
        return new PlanviewSqlJoin(type, subQuery, on);
    }

    public static PlanviewSqlJoin join(PlanviewSqlJoinType type, PlanviewSqlTable table,
            PlanviewSqlQueryCondition on) {
        return new PlanviewSqlJoin(type, table, on);
    }

    public static PlanviewSqlSubQuery subQuery(PlanviewSqlQueryBuilder queryBuilder, String alias) {
        return new PlanviewSqlSubQuery(queryBuilder, alias);
    }

    public static PlanviewSqlSubQuery subQuery(PlanviewSqlQueryBuilder queryBuilder) {
        return new PlanviewSqlSubQuery(queryBuilder);
    }

    /**
     * apply runs now, so the value text is fixed when the condition is built; eq("id", number(5))
     * passes column "id", operator "=" and value "5".
     */
    public static PlanviewSqlQueryConditionComparison eq(String column, PlanviewSqlQueryFunction conditionalValue) {
        validateConditionValues(column, conditionalValue);
        return PlanviewSqlQueryConditions.comparison(column, "=", conditionalValue.apply());
    }

    public static PlanviewSqlQueryConditionComparison notEq(String column, PlanviewSqlQueryFunction conditionalValue) {
        validateConditionValues(column, conditionalValue);
        return PlanviewSqlQueryConditions.comparison(column, "!=", conditionalValue.apply());
    }

    public static PlanviewSqlQueryConditionComparison greater(String column, PlanviewSqlQueryFunction conditionalValue) {
        validateConditionValues(column, conditionalValue);
        return PlanviewSqlQueryConditions.comparison(column, ">", conditionalValue.apply());
    }

    public static PlanviewSqlQueryConditionComparison greaterOrEqual(String column,
            PlanviewSqlQueryFunction conditionalValue) {
        validateConditionValues(column, conditionalValue);
        return PlanviewSqlQueryConditions.comparison(column, ">=", conditionalValue.apply());
    }

    public static PlanviewSqlQueryConditionComparison less(String column, PlanviewSqlQueryFunction conditionalValue) {
        validateConditionValues(column, conditionalValue);
        return PlanviewSqlQueryConditions.comparison(column, "<", conditionalValue.apply());
    }

    public static PlanviewSqlQueryConditionComparison lessOrEqual(String column,
            PlanviewSqlQueryFunction conditionalValue) {
        validateConditionValues(column, conditionalValue);
        return PlanviewSqlQueryConditions.comparison(column, "<=", conditionalValue.apply());
    }

    public static PlanviewSqlQueryConditionComparison like(String column, PlanviewSqlQueryFunction conditionalValue) {
        validateConditionValues(column, conditionalValue);
        // The keyword operators here and below carry surrounding spaces inside the operator
        // string, while the symbolic operators above carry none.
        return PlanviewSqlQueryConditions.comparison(column, " LIKE ", conditionalValue.apply());
    }

    public static PlanviewSqlQueryConditionComparison notlike(String column, PlanviewSqlQueryFunction conditionalValue) {
        validateConditionValues(column, conditionalValue);
        return PlanviewSqlQueryConditions.comparison(column, " NOT LIKE ", conditionalValue.apply());
    }

    /**
     * The sub query's builder is rendered to SQL immediately and wrapped in parentheses, so the
     * value is "(" plus that SQL plus ")"; the sub query's alias plays no part here.
     */
    public static PlanviewSqlQueryConditionComparison in(String column, PlanviewSqlSubQuery subQuery) {
        checkNotNull(column, COLUMN_MESSAGE);
        checkNotNull(subQuery, "sub query must not be null");
        return PlanviewSqlQueryConditions.comparison(column, " IN ", "("
                + new PlanviewSqlQueryStringFactory(subQuery.getQueryBuilder()).createQuery() + ")");
    }

    public static PlanviewSqlQueryConditionComparison notExists(PlanviewSqlSubQuery subQuery) {
        checkNotNull(subQuery, "sub query must not be null");
        // EXISTS takes no left-hand column, so an empty column string is passed and the keyword
        // carries only a trailing space.
        return PlanviewSqlQueryConditions.comparison("", "NOT EXISTS ", "("
                + new PlanviewSqlQueryStringFactory(subQuery.getQueryBuilder()).createQuery() + ")");
    }

    public static PlanviewSqlQueryConditionComparison exists(PlanviewSqlSubQuery subQuery) {
        checkNotNull(subQuery, "sub query must not be null");
        return PlanviewSqlQueryConditions.comparison("", "EXISTS ", "("
                + new PlanviewSqlQueryStringFactory(subQuery.getQueryBuilder()).createQuery() + ")");
    }

    /**
     * Null tests are comparisons with the literal text null as value and IS or IS NOT as operator.
     */
    public static PlanviewSqlQueryConditionComparison isNull(String column) {
        checkNotNull(column, COLUMN_MESSAGE);
        return PlanviewSqlQueryConditions.comparison(column, " IS ", "null");
    }

    public static PlanviewSqlQueryConditionComparison isNotNull(String column) {
        checkNotNull(column, COLUMN_MESSAGE);
        return PlanviewSqlQueryConditions.comparison(column, " IS NOT ", "null");
    }

    /**
     * Two conditions are required by the signature and any number more may follow; all are kept in
     * argument order and joined with the OR operator in one compound condition.
     */
    public static PlanviewSqlQueryCondition or(PlanviewSqlQueryCondition first, PlanviewSqlQueryCondition second,
            PlanviewSqlQueryCondition... other) {
        checkNotNull(first, "first condition must not be null");
        checkNotNull(second, "second condition must not be null");
        checkNotNull(other, "other conditions must not be null");
        // Copied into an ArrayList for the same fixed-size reason as in select; or(a, b, c) yields
        // [a, b, c].
        List<PlanviewSqlQueryCondition> conditions = new ArrayList<>(Arrays.asList(first, second));
        conditions.addAll(Arrays.asList(other));
        return PlanviewSqlQueryConditions.compound(" OR ", conditions);
    }

    /**
     * Shared null checks on the column and value function for the comparison factories.
     */
    private static void validateConditionValues(String column, PlanviewSqlQueryFunction conditionalValue) {
        checkNotNull(column, COLUMN_MESSAGE);
        checkNotNull(conditionalValue, "conditional value must not be null");
    }

    /**
     * Private so the class is used only through its static factories.
     */
    private PlanviewSqlQueries() {

    }
}

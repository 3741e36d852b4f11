/*
 * Renders a PlanviewSqlQueryBuilder into one SQL SELECT string. createQuery appends every clause
 * to one shared StringBuilder in SQL order: SELECT, optional DISTINCT, columns and subqueries,
 * FROM, joins, WHERE, GROUP BY, ORDER BY. Each append method reads one part of the builder and
 * writes nothing when that part is empty. Subqueries, whether selected or joined, are rendered
 * recursively by a new factory over their own builder. Conditions, orders and groups supply their
 * own SQL text.
 */
package com.selvovo.connector.planview.sql;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.collect.Lists.transform;

import com.google.common.base.Function;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class PlanviewSqlQueryStringFactory {

    private static final String SPACE = " ";

    /**
     * The builder is read afresh on each createQuery call, so later changes to it show up in the
     * next rendered string.
     */
    private final PlanviewSqlQueryBuilder queryBuilder;

    public PlanviewSqlQueryStringFactory(PlanviewSqlQueryBuilder queryBuilder) {
        checkNotNull(queryBuilder, "query builder must not be null");

        this.queryBuilder = queryBuilder;
    }

    public String createQuery() {
        StringBuilder query = new StringBuilder();
        appendSelect(query);
        appendDistinct(query);
        appendSelectables(query);
        appendFrom(query);
        appendJoins(query);
        appendWhereClauses(query);
        // GROUP BY has to come before ORDER BY in SQL, so this call must stay ahead of
        // appendOrders.
        appendGroups(query);
        appendOrders(query);
        return query.toString();
    }

    private void appendSelect(StringBuilder query) {
        query.append("SELECT");
        query.append(SPACE);
    }

    private void appendDistinct(StringBuilder query) {
        if (queryBuilder.isDistinct()) {
            query.append("DISTINCT");
            query.append(SPACE);
        }
    }

    private void appendSelectables(StringBuilder query) {
        // The columns are copied so that adding subquery strings leaves the builder's own list
        // unchanged. Columns come first, then subqueries: columns a and b plus one subquery
        // aliased s give "a, b, (SELECT ...) AS s".
        List<String> selectables = new ArrayList<String>(queryBuilder.getColumns());
        selectables.addAll(getSubQueries());
        Joiner.on(", ").appendTo(query, selectables);
    }

    private List<String> getSubQueries() {
        List<String> subQueries = new ArrayList<String>();
        for (PlanviewSqlSubQuery subQuery : queryBuilder.getSubQueries()) {
            subQueries.add(transformSubQuery().apply(subQuery));
        }
        return subQueries;
    }

    private void appendFrom(StringBuilder query) {
        PlanviewSqlTable table = queryBuilder.getTable();
        // A builder without a table makes createQuery throw NullPointerException, and no string is
        // returned.
        checkNotNull(table, "table must not be null");
        // The joiner adds no trailing separator after the last selectable, so this space keeps
        // FROM apart from it.
        query.append(SPACE);
        query.append("FROM");
        query.append(SPACE);
        if (table.getAlias() != null) {
            // The alias follows the prefixed name after one space, e.g. "[DBPATH]Projects p".
            Joiner.on(SPACE).appendTo(query, table.getName(), table.getAlias());
        } else {
            query.append(table.getName());
        }
    }

    private void appendJoins(StringBuilder query) {
        // Each join fragment starts with its own space, which separates the first join from the
        // FROM table. No joins means nothing is appended.
        Joiner.on(SPACE).appendTo(query, transform(queryBuilder.getJoins(), transformJoin()));
    }

    private Function<PlanviewSqlJoin, String> transformJoin() {
        return new Function<PlanviewSqlJoin, String>() {
            @Override
            public String apply(@Nullable PlanviewSqlJoin input) {
                checkNotNull(input, "join must not be null");
                // For example, type name LEFT, table "[DBPATH]Tasks t" and condition "t.id=p.id"
                // give " LEFT JOIN [DBPATH]Tasks t ON t.id=p.id".
                StringBuilder join = new StringBuilder();
                join.append(SPACE);
                join.append(input.getType().getName());
                join.append(SPACE);
                join.append("JOIN");
                join.append(SPACE);
                appendJoinSource(input, join);
                join.append(SPACE);
                join.append("ON");
                join.append(SPACE);
                join.append(transformCondition().apply(input.getOn()));
                return join.toString();
            }
        };
    }

    /**
     * A table, when present, is used as the source. A subquery is used only when the join has no
     * table.
     */
    private void appendJoinSource(PlanviewSqlJoin input, StringBuilder join) {
        PlanviewSqlTable table = input.getTable();
        if (table != null && table.getAlias() != null) {
            Joiner.on(SPACE).appendTo(join, table.getName(), table.getAlias());
        } else if (table != null) {
            join.append(table.getName());
        } else if (input.getSubQuery() != null) {
            join.append(transformSubQuery().apply(input.getSubQuery()));
        }
    }

    private Function<PlanviewSqlSubQuery, String> transformSubQuery() {
        return new Function<PlanviewSqlSubQuery, String>() {
            @Override
            public String apply(@Nullable PlanviewSqlSubQuery input) {
                checkNotNull(input, "sub query must not be null");
                StringBuilder subQuery = new StringBuilder();
                subQuery.append("(");
                // The nested builder gets its own factory, so subqueries can nest to any depth,
                // each wrapped as "(...) AS alias".
                subQuery.append(new PlanviewSqlQueryStringFactory(input.getQueryBuilder()).createQuery());
                subQuery.append(") AS ");
                subQuery.append(input.getAlias());
                return subQuery.toString();
            }
        };
    }

    private void appendWhereClauses(StringBuilder query) {
        List<PlanviewSqlQueryCondition> whereClauses = queryBuilder.getWhereClauses();
        if (!whereClauses.isEmpty()) {
            query.append(" WHERE ");
            // Top-level conditions are joined with AND. OR groups come from compound conditions,
            // which add their own parentheses.
            Joiner.on(" AND ").appendTo(query, transform(whereClauses, transformCondition()));
        }
    }

    private Function<PlanviewSqlQueryCondition, String> transformCondition() {
        return new Function<PlanviewSqlQueryCondition, String>() {
            @Override
            public String apply(@Nullable PlanviewSqlQueryCondition input) {
                checkNotNull(input, "query condition must not be null");
                // Each condition renders itself, so its SQL text is decided by its implementing
                // class.
                return input.toString();
            }
        };
    }

    private void appendOrders(StringBuilder query) {
        List<PlanviewSqlOrder> orders = queryBuilder.getOrders();
        if (!orders.isEmpty()) {
            query.append(" ORDER BY ");
            // Each order adds its SQL expression as is, separated by commas.
            Joiner.on(", ").appendTo(query, transform(orders, transformOrder()));
        }
    }

    private Function<PlanviewSqlOrder, String> transformOrder() {
        return new Function<PlanviewSqlOrder, String>() {
            @Override
            public String apply(@Nullable PlanviewSqlOrder input) {
                checkNotNull(input, "order must not be null");
                return input.getSqlExpression();
            }
        };
    }

    private void appendGroups(StringBuilder query) {
        List<PlanviewSqlGroup> groups = queryBuilder.getGroups();
        if (!groups.isEmpty()) {
            query.append(" GROUP BY ");
            // Each group adds its column name as is, separated by commas.
            Joiner.on(", ").appendTo(query, transform(groups, transformGroup()));
        }
    }

    private Function<PlanviewSqlGroup, String> transformGroup() {
        return new Function<PlanviewSqlGroup, String>() {
            @Override
            public String apply(@Nullable PlanviewSqlGroup input) {
                checkNotNull(input, "group must not be null");
                return input.getColumn();
            }
        };
    }
}

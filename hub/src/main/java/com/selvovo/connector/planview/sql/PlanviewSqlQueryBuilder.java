/*
 * Collects the parts of one SELECT statement through chained calls that each mutate and return the
 * same builder. The column list is fixed at construction; every other part is set or appended
 * afterwards in call order. process is the terminal step: it requires a table set by from, renders
 * the builder to SQL through PlanviewSqlQueryStringFactory, runs that text through the given
 * processor and wraps the rows with column names in a PlanviewSqlQueryResult.
 */
package com.selvovo.connector.planview.sql;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class PlanviewSqlQueryBuilder {

    private boolean distinct = false;

    private final List<String> columns;
    private final List<PlanviewSqlSubQuery> subQueries;
    private final List<PlanviewSqlQueryCondition> whereClauses;
    private final List<PlanviewSqlOrder> orders;
    private final List<PlanviewSqlGroup> groups;
    private final List<PlanviewSqlJoin> joins;
    /**
     * Null until from is called; process refuses to run while it is null, and a second from call
     * replaces the earlier table.
     */
    private @Nullable PlanviewSqlTable table;

    PlanviewSqlQueryBuilder(List<String> columns) {
        // An immutable copy, so later changes to the caller's list do not alter the selected
        // columns.
        this.columns = ImmutableList.copyOf(columns);
        subQueries = new ArrayList<>();
        whereClauses = new ArrayList<>();
        orders = new ArrayList<>();
        groups = new ArrayList<>();
        joins = new ArrayList<>();
    }

    public PlanviewSqlQueryBuilder distinct() {
        distinct = true;
        return this;
    }

    public PlanviewSqlQueryBuilder from(PlanviewSqlTable newTable) {
        checkNotNull(newTable, "table must not be null");
        table = newTable;
        return this;
    }

    public PlanviewSqlQueryBuilder where(PlanviewSqlQueryCondition condition) {
        checkNotNull(condition, "condition must not be null");
        whereClauses.add(condition);
        return this;
    }

    public PlanviewSqlQueryBuilder orderBy(PlanviewSqlOrder order) {
        checkNotNull(order, "order must not be null");
        orders.add(order);
        return this;
    }

    public PlanviewSqlQueryBuilder groupBy(PlanviewSqlGroup group) {
        checkNotNull(group, "group must not be null");
        groups.add(group);
        return this;
    }

    /**
     * Null and empty names are dropped, so groupBy(Arrays.asList("a", "", "b")) adds groups a and
     * b only.
     */
    public PlanviewSqlQueryBuilder groupBy(List<String> groupNames) {

        List<PlanviewSqlGroup> groupBys = groupNames.stream().filter(value -> !Strings.isNullOrEmpty(value))
                .map(group -> new PlanviewSqlGroup(group)).collect(Collectors.toList());
        groups.addAll(groupBys);

        return this;
    }

    public PlanviewSqlQueryBuilder join(PlanviewSqlJoin join) {
        checkNotNull(join, "join must not be null");
        joins.add(join);
        return this;
    }

    public PlanviewSqlQueryBuilder subQuery(PlanviewSqlSubQuery subQuery) {
        checkNotNull(subQuery, "sub query must not be null");
        // The alias is required because getColumnNames uses it as the result column name for the
        // sub query's value.
        checkNotNull(subQuery.getAlias(), "sub query alias must not be null");
        getSubQueries().add(subQuery);
        return this;
    }

    /**
     * Proceeds the current state of the builder with the given query processor.
     * 
     * @param processor
     *            query processor
     * @return the query result
     */
    public PlanviewSqlQueryResult process(PlanviewSqlQueryProcessor processor) {
        checkNotNull(processor, "query processor must not be null");
        checkState(table != null, "table must be defined before process");

        PlanviewSqlQueryStringFactory queryStringFactory = new PlanviewSqlQueryStringFactory(this);
        // Each returned row is a list of raw values, matched by position to the names from
        // getColumnNames.
        List<List<Object>> result = processor.process(queryStringFactory.createQuery());
        return new PlanviewSqlQueryResult(getColumnNames(), result);
    }

    /**
     * Selected columns first, then one alias per added sub query in insertion order; select("id",
     * "name") plus a sub query aliased "cnt" gives [id, name, cnt].
     */
    private List<String> getColumnNames() {
        List<String> columnNames = new ArrayList<>(columns);

        for (PlanviewSqlSubQuery subQuery : subQueries) {
            columnNames.add(subQuery.getAlias());
        }

        return columnNames;
    }

    boolean isDistinct() {
        return distinct;
    }

    List<String> getColumns() {
        return columns;
    }

    @Nullable
    PlanviewSqlTable getTable() {
        return table;
    }

    /**
     * These list getters return the builder's own mutable lists, so callers in the package can
     * change the builder's state through them.
     */
    List<PlanviewSqlQueryCondition> getWhereClauses() {
        return whereClauses;
    }

    List<PlanviewSqlOrder> getOrders() {
        return orders;
    }

    List<PlanviewSqlGroup> getGroups() {
        return groups;
    }

    List<PlanviewSqlJoin> getJoins() {
        return joins;
    }

    List<PlanviewSqlSubQuery> getSubQueries() {
        return subQueries;
    }
}

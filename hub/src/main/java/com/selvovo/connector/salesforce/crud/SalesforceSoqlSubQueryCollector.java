package com.selvovo.connector.salesforce.crud;

import com.selvovo.connector.salesforce.repository.SalesforceSoqlQuery;

import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collector;
import java.util.stream.Collectors;

/**
 * Collects subqueries into a list of queries, where each query is comprised of multiple subqueries
 * {@link #toJoinedSubQueries} will generate a collector which will split the stream into a list of queries,
 * where each entry in the list is a query which will be at most {@value #MAX_STATEMENT_LENGTH} characters long
 * and have {@value #MAX_SUB_QUERIES} or fewer sub queries
 */
class SalesforceSoqlSubQueryCollector {

    /**
     * Length of the base query without subqueries, counted against the statement limit for every
     * batch.
     */
    private final int baseQueryLength;
    private final List<String> queriesUnderMaxQueryLength = new LinkedList<>();
    private StringBuilder currentQueryBuilder = new StringBuilder();
    private int numberOfSubQueriesInBuilder = 0;

    private static final int MAX_STATEMENT_LENGTH = 20000;
    static final int MAX_SUB_QUERIES = 20;

    /**
     * @param baseQuery base query that will contain all of these subqueries
     */
    SalesforceSoqlSubQueryCollector(SalesforceSoqlQuery baseQuery) {
        this.baseQueryLength = baseQuery.constructQuery().length();
    }

    Collector<String, ?, List<String>> toJoinedSubQueries() {
        return Collectors.collectingAndThen(Collectors.toList(), this::collectStreamIntoJoinedSubQueries);
    }

    /**
     * Whatever is still in the builder is added at the end; with no subqueries the result is an
     * empty list.
     */
    private List<String> collectStreamIntoJoinedSubQueries(List<String> subQueries) {
        subQueries.forEach(this::appendToQueriesUnderMaxLength);
        if (currentQueryBuilder.length() > 0) {
            queriesUnderMaxQueryLength.add(currentQueryBuilder.toString());
        }
        return queriesUnderMaxQueryLength;
    }

    private void appendToQueriesUnderMaxLength(String subQuery) {
        // Starts a new batch when it already has MAX_SUB_QUERIES entries or when adding this one
        // would exceed MAX_STATEMENT_LENGTH.
        if (appendingWillExceedMaxSubQueryCount() || appendingQueryWithCommaExceedsLengthThreshold(subQuery)) {
            addCurrentQueryAndInitializeBuilder();
            numberOfSubQueriesInBuilder = 0;
        }
        appendToBuilder(subQuery);
    }

    private void addCurrentQueryAndInitializeBuilder() {
        queriesUnderMaxQueryLength.add(currentQueryBuilder.toString());
        currentQueryBuilder = new StringBuilder();
    }

    private boolean appendingWillExceedMaxSubQueryCount() {
        return numberOfSubQueriesInBuilder == MAX_SUB_QUERIES;
    }

    private boolean appendingQueryWithCommaExceedsLengthThreshold(String subQuery) {
        // The 1 is the comma separator. For example, base 19,000 plus builder 990 plus a
        // 10-character subquery gives 20,001, which starts a new batch.
        return isSizeOverMaxLength(baseQueryLength + currentQueryBuilder.length() + 1 + subQuery.length());
    }

    private void appendToBuilder(String subQuery) {
        if (currentQueryBuilder.length() > 0) {
            currentQueryBuilder.append(",");
        }
        currentQueryBuilder.append(subQuery);
        numberOfSubQueriesInBuilder++;
    }

    static boolean isSizeOverMaxLength(int size) {
        return size > MAX_STATEMENT_LENGTH;
    }
}

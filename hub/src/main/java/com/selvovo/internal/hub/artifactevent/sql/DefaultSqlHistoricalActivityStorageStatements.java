/*
 * Generates SQL for historical activity rows. Fixed insert, select-by-ID and age-based delete
 * statements sit alongside filtered select, delete and count statements, which all share one WHERE
 * builder. The builder adds conditions in a set order (integration IDs, search text, time window),
 * and callers must bind parameters in that same order. Paging uses OFFSET/FETCH, which must come
 * after the ORDER BY clause. The truncation query reuses the paging clause to pick a single row by
 * its position in newest-first order.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageFilter;
import com.selvovo.hub.sql.datasource.DataSourceMatcher;
import com.selvovo.hub.sql.statement.DefaultSqlStatements;
import com.selvovo.hub.sql.statement.SqlMultiParameterStringProvider;

import java.text.MessageFormat;
import java.util.List;

import javax.inject.Inject;

public class DefaultSqlHistoricalActivityStorageStatements extends DefaultSqlStatements implements
        SqlHistoricalActivityStorageStatements {

    /**
     * INSERT uses this list, so its six placeholders bind in this column order.
     */
    private static final String ENTRY_COLUMNS = "ID, INTEGRATION_ID, CREATION_TIME, ARCHIVAL_TIME, ACTIVITY, SEARCH_TEXT";

    private static final String INSERT = "INSERT INTO HISTORICAL_ACTIVITY ("
            + ENTRY_COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?)";

    private static final String DELETE_WITHOUT_WHERE = "DELETE FROM HISTORICAL_ACTIVITY";

    private static final String SELECT_COUNT = "SELECT COUNT(ID) FROM HISTORICAL_ACTIVITY";

    protected static final String SELECT_ID_WITHOUT_WHERE = "SELECT ID FROM HISTORICAL_ACTIVITY";

    private static final String SELECT_ENTRY_BY_ID = "SELECT ACTIVITY FROM HISTORICAL_ACTIVITY WHERE ID = ?";

    protected static final String SELECT_TRUNCATION_TIMESTAMP = "SELECT ARCHIVAL_TIME FROM HISTORICAL_ACTIVITY"
            + " ORDER BY ARCHIVAL_TIME DESC";

    private static final String DELETE_OLDER_THAN = "DELETE FROM HISTORICAL_ACTIVITY WHERE ARCHIVAL_TIME <= ?";

    /**
     * Sorts newest archival time first, then by creation time, with ID as the last key to break
     * ties between equal timestamps. This keeps page boundaries consistent from one request to the
     * next.
     */
    protected static final ImmutableList<String> SELECT_ITEMS_ORDER_BY = ImmutableList.of(
            "ARCHIVAL_TIME DESC",
            "CREATION_TIME DESC", "ID");
    protected static final String SELECT_ITEMS_ORDER_BY_CLAUSE = " ORDER BY "
            + Joiner.on(", ").join(SELECT_ITEMS_ORDER_BY);

    private static final String PAGINATION_PATTERN = " OFFSET %s ROWS FETCH NEXT %s ROWS ONLY";

    private static final String INCLUDE_SEARCH_TEXT_CONDITION = " SEARCH_TEXT LIKE ?";

    private static final String EXCLUDE_SEARCH_TEXT_CONDITION = " SEARCH_TEXT NOT LIKE ?";

    private static final String SEARCH_TIME_CONDITION = " ARCHIVAL_TIME >= ?" + " AND ARCHIVAL_TIME <= ?";

    @Inject
    DefaultSqlHistoricalActivityStorageStatements() {
    }

    protected DefaultSqlHistoricalActivityStorageStatements(DataSourceMatcher dataSourceMatcher) {
        super(dataSourceMatcher);
    }

    @Override
    public String insert() {
        return INSERT;
    }

    @Override
    public String selectItem() {
        return SELECT_ENTRY_BY_ID;
    }

    @Override
    public String selectItems(ArtifactEventStorageFilter filter, int offset, int pageSize) {
        // Selects IDs only. The parts follow the order WHERE, ORDER BY, pagination, as
        // OFFSET/FETCH requires.
        return SELECT_ID_WITHOUT_WHERE + filterWhereClause(filter) + SELECT_ITEMS_ORDER_BY_CLAUSE
                + paginationClause(offset, pageSize);
    }

    @Override
    public String delete(ArtifactEventStorageFilter filter) {
        // With an empty filter, no WHERE is added and every row is deleted.
        return DELETE_WITHOUT_WHERE + filterWhereClause(filter);
    }

    @Override
    public String count(ArtifactEventStorageFilter filter) {
        return countBase() + filterWhereClause(filter) + readUncommitted();
    }

    protected String readUncommitted() {
        // hook for subclasses that need a read-uncommitted hint
        return "";
    }

    protected String countBase() {
        return SELECT_COUNT;
    }

    @Override
    public String deleteOlderThan() {
        return DELETE_OLDER_THAN;
    }

    @Override
    public String selectTruncationTimestamp(int truncationRowLimit) {
        // Example: a limit of 1000 yields OFFSET 1000 ROWS FETCH NEXT 1 ROWS ONLY, which returns
        // the archival time of the 1001st newest row. With 1000 rows or fewer, no row is returned.
        return SELECT_TRUNCATION_TIMESTAMP + paginationClause(truncationRowLimit, 1);
    }

    protected String filterWhereClause(ArtifactEventStorageFilter filter) {
        StringBuilder sql = new StringBuilder();
        // A present but empty ID list adds no condition, rather than emitting an IN with no items.
        if (filter.getIntegrationIds().isPresent() && !filter.getIntegrationIds().get().isEmpty()) {
            appendCondition(sql, integrationCondition(filter.getIntegrationIds().get()));
        }
        if (filter.getText().isPresent()) {
            // Only an EXCLUSIVE type uses NOT LIKE; an absent type or any other type uses LIKE. In
            // both cases one parameter is bound, holding the caller's pattern.
            if (filter.getTextFilterType().isPresent()
                    && ArtifactEventStorageFilter.TextFilterType.EXCLUSIVE.equals(filter.getTextFilterType().get())) {
                appendCondition(sql, excludeSearchTextCondition());
            } else {
                appendCondition(sql, includeSearchTextCondition());
            }
        }
        if (filter.getCreatedTimeFrame().isPresent()) {
            // Adds two parameters, lower bound then upper bound, both inclusive and compared with
            // ARCHIVAL_TIME.
            appendCondition(sql, searchTimeCondition());
        }
        return sql.toString();
    }

    private String integrationCondition(List<String> integrationIds) {
        return MessageFormat.format(" INTEGRATION_ID IN {0}",
                SqlMultiParameterStringProvider.toParameterString(integrationIds));
    }

    private String excludeSearchTextCondition() {
        return EXCLUDE_SEARCH_TEXT_CONDITION;
    }

    private String includeSearchTextCondition() {
        return INCLUDE_SEARCH_TEXT_CONDITION;
    }

    private String searchTimeCondition() {
        return SEARCH_TIME_CONDITION;
    }

    private void appendCondition(StringBuilder sql, String condition) {
        // The first condition opens the WHERE clause and later ones are joined with AND. Each
        // condition starts with a space, so a filter with IDs and text gives " WHERE
        // INTEGRATION_ID IN ... AND SEARCH_TEXT LIKE ?".
        if (sql.length() > 0) {
            sql.append(" AND");
        } else {
            sql.append(" WHERE");
        }
        sql.append(condition);
    }

    private String paginationClause(int offset, int limit) {
        return String.format(PAGINATION_PATTERN, offset, limit);
    }

}

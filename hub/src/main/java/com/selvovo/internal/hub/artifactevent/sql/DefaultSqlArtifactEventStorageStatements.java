/*
 * Builds the SQL text for storing, reading, rescheduling, counting and deleting rows of the
 * ARTIFACT_EVENT table. Fixed statements are static constants built from a shared column list,
 * WHERE fragments and ORDER BY clauses, and methods either return them as they are or append
 * paging text. The filter-driven methods (count, selectIds, updateScheduleTime) add a LEFT JOIN on
 * the error-filter table only when filtered errors are excluded, then a WHERE clause whose
 * conditions are appended in a fixed order. Because every value is a positional "?", callers must
 * bind parameters in that same order. Subclasses can override countBase, readUncommitted and the
 * protected fragments.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageFilter;
import com.selvovo.hub.sql.datasource.DataSourceMatcher;
import com.selvovo.hub.sql.statement.DefaultSqlStatements;
import com.selvovo.hub.sql.statement.SqlMultiParameterStringProvider;

import java.text.MessageFormat;
import java.util.List;

import javax.inject.Inject;

public class DefaultSqlArtifactEventStorageStatements extends DefaultSqlStatements implements
        SqlArtifactEventStorageStatements {

    /**
     * Every full-row select uses this column list, so a change here alters the result shape of all
     * of them at once.
     */
    protected static final String ARTIFACT_ENTRY_COLUMNS = ""
            + "ARTIFACT_EVENT.INTEGRATION_ID, "
            + "ARTIFACT_EVENT.ID, "
            + "ARTIFACT_EVENT.CREATION_TIME, "
            + "ARTIFACT_EVENT.SCHEDULE_TIME, "
            + "ARTIFACT_EVENT.PROCESSING_COUNT, "
            + "ARTIFACT_EVENT.SMALL_ARTIFACT_EVENT, "
            + "ARTIFACT_EVENT.LARGE_ARTIFACT_EVENT, "
            + "ARTIFACT_EVENT.ARTIFACT_CHANGES, "
            + "ARTIFACT_EVENT.SMALL_ERROR, "
            + "ARTIFACT_EVENT.LARGE_ERROR, "
            + "ARTIFACT_EVENT.SCHEDULED_PROCESS_ID, "
            + "ARTIFACT_EVENT.LAST_ATTEMPT";

    protected static final String SELECT_ARTIFACT_ENTRY_WITHOUT_WHERE = "SELECT " + ARTIFACT_ENTRY_COLUMNS
            + " FROM ARTIFACT_EVENT";

    /**
     * Binds integration id, time and event type, in that order. For the same three values it is
     * the logical complement of the pending condition below: an event scheduled later than the
     * time, or of that type and never processed.
     */
    protected static final String REMAINING_SCHEDULED_EVENT_WHERE = ""
            + " WHERE INTEGRATION_ID = ? "
            + "AND (SCHEDULE_TIME > ? OR (EVENT_TYPE = ? AND PROCESSING_COUNT = 0))";

    /**
     * Matches events due by the given time, leaving out events of the bound type that have never
     * been processed.
     */
    protected static final String SCHEDULED_PENDING_EXCLUDING_UNPROCESSED_EVENT_TYPE_WHERE = ""
            + " WHERE INTEGRATION_ID = ? "
            + "AND SCHEDULE_TIME <= ? "
            + "AND (EVENT_TYPE != ? OR PROCESSING_COUNT > 0)";

    protected static final String SELECT_ORDER_BY = " ORDER BY SCHEDULE_TIME, CREATION_TIME";

    private static final String SELECT_COUNT_WITHOUT_WHERE = "SELECT COUNT(*) FROM ARTIFACT_EVENT";

    /**
     * Matches events processed at least once that either stored an error or were pushed past the
     * bound time, which is the one parameter it adds.
     */
    private static final String ERROR_FILTER = " ARTIFACT_EVENT.PROCESSING_COUNT >= 1 "
            + "AND (ARTIFACT_EVENT.SMALL_ERROR IS NOT NULL " + "OR ARTIFACT_EVENT.LARGE_ERROR IS NOT NULL "
            + "OR ARTIFACT_EVENT.SCHEDULE_TIME > ?)";

    private static final String SCHEDULE_TIME_FILTER = " ARTIFACT_EVENT.SCHEDULE_TIME <= ?";

    static final String SELECT_SCHEDULED_PENDING_EXCLUDING_UNPROCESSED_EVENT_TYPE_EVENTS = SELECT_ARTIFACT_ENTRY_WITHOUT_WHERE
            + SCHEDULED_PENDING_EXCLUDING_UNPROCESSED_EVENT_TYPE_WHERE + SELECT_ORDER_BY;

    static final String SELECT_REMAINING_SCHEDULED_EVENTS = SELECT_ARTIFACT_ENTRY_WITHOUT_WHERE
            + REMAINING_SCHEDULED_EVENT_WHERE + SELECT_ORDER_BY;

    protected static final String SELECT_ID_WITHOUT_WHERE = "SELECT ARTIFACT_EVENT.ID FROM ARTIFACT_EVENT";

    // SELECT
    private static final String SELECT_BY_ARTIFACT_HANDLE_KEY = SELECT_ARTIFACT_ENTRY_WITHOUT_WHERE
            + " INNER JOIN ARTIFACT_REFERENCE ON ARTIFACT_EVENT.ARTIFACT_REFERENCE_ID = ARTIFACT_REFERENCE.ID"
            + " WHERE ARTIFACT_EVENT.INTEGRATION_ID = ? AND ARTIFACT_HANDLE_KEY = ?";

    // DELETE
    private static final String DELETE_WITHOUT_WHERE = "DELETE FROM ARTIFACT_EVENT";

    private static final String DELETE_BY_ID = DELETE_WITHOUT_WHERE + " WHERE ID = ?";

    // SELECT
    private static final String SELECT_BY_ID = SELECT_ARTIFACT_ENTRY_WITHOUT_WHERE + " WHERE ARTIFACT_EVENT.ID = ?";

    // INSERT
    private static final String INSERT = "INSERT INTO ARTIFACT_EVENT ("
            + "ID, INTEGRATION_ID, SCHEDULE_TIME, CREATION_TIME, "
            + "PROCESSING_COUNT, ARTIFACT_REFERENCE_ID, EVENT_TYPE, " + "SMALL_ARTIFACT_EVENT, LARGE_ARTIFACT_EVENT, "
            + "SEARCH_TEXT, ARTIFACT_CHANGES, FILTER_HASH, SCHEDULED_PROCESS_ID" + ") " + "VALUES "
            + "(?,?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    // UPDATE
    private static final String UPDATE = "UPDATE ARTIFACT_EVENT SET "
            + "SCHEDULE_TIME = ?, "
            + "PROCESSING_COUNT = ?, "
            + "ARTIFACT_CHANGES = ?, "
            + "SMALL_ERROR = ?, "
            + "LARGE_ERROR = ?, "
            + "SEARCH_TEXT = ?, "
            + "ERROR_MESSAGE = ?, "
            + "FILTER_HASH = ?, "
            + "LAST_ATTEMPT = ?"
            + " WHERE ID = ?";

    // Bulk UpdateTimes
    protected static final String UPDATE_SCHEDULE_WITHOUT_WHERE = "UPDATE ARTIFACT_EVENT SET SCHEDULE_TIME = ?";
    /**
     * Orders by creation time, then by ID to break ties, so each page is stable while schedule
     * times are being rewritten.
     */
    protected static final String UPDATE_SCHEDULE_ORDER_BY = " ORDER BY ARTIFACT_EVENT.CREATION_TIME, ARTIFACT_EVENT.ID";

    // Bulk Operations
    private static final ImmutableList<String> SELECT_ID_ORDER_BY = ImmutableList.of(
            "ARTIFACT_EVENT.SCHEDULE_TIME", "ARTIFACT_EVENT.CREATION_TIME, ARTIFACT_EVENT.ID");
    /**
     * Joins to " ORDER BY ARTIFACT_EVENT.SCHEDULE_TIME, ARTIFACT_EVENT.CREATION_TIME,
     * ARTIFACT_EVENT.ID", because the second list entry already holds two columns.
     */
    private static final String SELECT_ID_ORDER_BY_CLAUSE = " ORDER BY "
            + Joiner.on(", ").join(SELECT_ID_ORDER_BY);
    /**
     * With offset 40 and page size 20 this formats to " OFFSET 40 ROWS FETCH NEXT 20 ROWS ONLY".
     * Both numbers go into the text itself rather than into bind parameters.
     */
    private static final String PAGINATION_PATTERN = " OFFSET %s ROWS FETCH NEXT %s ROWS ONLY";

    private static final String DELETE_BY_INTEGRATION_ID = DELETE_WITHOUT_WHERE + " WHERE INTEGRATION_ID = ?";

    // Text filters
    private static final String INCLUDE_SEARCH_CONDITION = " ARTIFACT_EVENT.SEARCH_TEXT LIKE ?";
    private static final String EXCLUDE_SEARCH_CONDITION = " ARTIFACT_EVENT.SEARCH_TEXT NOT LIKE ?";

    private static final String SELECT_INTEGRATION_IDS = "SELECT DISTINCT INTEGRATION_ID FROM ARTIFACT_EVENT";

    /**
     * The enum name is written into the SQL as a quoted literal, so this condition adds no bind
     * parameter.
     */
    private static final String OBSERVE_EVENT_FILTER_CONDITION = " (ARTIFACT_EVENT.EVENT_TYPE != '"
            + ArtifactEvent.Type.OBSERVE.name() + "' OR ARTIFACT_EVENT.PROCESSING_COUNT > 0)";

    private static final String SELECT_MIN_SCHEDULE_TIME = "SELECT MIN(SCHEDULE_TIME) FROM ARTIFACT_EVENT";

    /**
     * An event is joined to a filter row when its hash equals either that row's FILTER_HASH (f1)
     * or its FILTER_HASH_ASSOC (f2). The aliases are only valid when this join is present.
     */
    protected static final String LEFT_JOIN_WITH_FILTER_TABLE = " LEFT JOIN ARTIFACT_EVENT_ERROR_FILTER f1 "
            + "ON ARTIFACT_EVENT.FILTER_HASH = f1.FILTER_HASH " + "LEFT JOIN ARTIFACT_EVENT_ERROR_FILTER f2 "
            + "ON ARTIFACT_EVENT.FILTER_HASH = f2.FILTER_HASH_ASSOC";

    /**
     * Keeps only events that matched no filter row through either join. It must always be used
     * together with LEFT_JOIN_WITH_FILTER_TABLE.
     */
    protected static final String EXCLUDE_IGNORED_ERRORS_FILTER = " f1.ID IS NULL AND f2.ID IS NULL";

    /**
     * Two parameters, start and end, and both bounds are inclusive.
     */
    private static final String LAST_ATTEMPT_FILTER = " LAST_ATTEMPT >= ? AND LAST_ATTEMPT <= ?";

    private static final String CREATION_TIME_FILTER = " CREATION_TIME >= ? AND CREATION_TIME <= ?";

    /**
     * Two parameters: a schedule time the event must not already have, and a creation-time upper
     * bound, which is exclusive.
     */
    protected static final String RETRY_SCHEDULE_TIME_FILTER = " ARTIFACT_EVENT.SCHEDULE_TIME != ? "
            + "AND ARTIFACT_EVENT.CREATION_TIME < ?";

    @Inject
    DefaultSqlArtifactEventStorageStatements() {
    }

    public DefaultSqlArtifactEventStorageStatements(DataSourceMatcher matcher) {
        super(matcher);
    }

    @Override
    public String selectById() {
        return SELECT_BY_ID;
    }

    @Override
    public String selectByArtifactHandle() {
        return SELECT_BY_ARTIFACT_HANDLE_KEY;
    }

    @Override
    public String selectScheduledPendingNonObserveEventsWithLimit(int limit) {
        // A FETCH NEXT with no OFFSET. With limit 100 the query ends in " FETCH NEXT 100 ROWS
        // ONLY".
        return SELECT_SCHEDULED_PENDING_EXCLUDING_UNPROCESSED_EVENT_TYPE_EVENTS + " FETCH NEXT " + limit
                + " ROWS ONLY";
    }

    @Override
    public String selectScheduledPendingNonObserveEventsWithOffset(int offset) {
        // No FETCH clause, so every row after the skipped ones is returned.
        return SELECT_SCHEDULED_PENDING_EXCLUDING_UNPROCESSED_EVENT_TYPE_EVENTS + " OFFSET " + offset + " ROWS";
    }

    @Override
    public String selectRemainingEventsWithLimit(int limit) {
        return SELECT_REMAINING_SCHEDULED_EVENTS + " FETCH NEXT " + limit + " ROWS ONLY";
    }

    @Override
    public String selectRemainingEventsWithOffset(int offset) {
        return SELECT_REMAINING_SCHEDULED_EVENTS + " OFFSET " + offset + " ROWS";
    }

    @Override
    public String selectIds(ArtifactEventStorageFilter filter, int offset, int pageSize, boolean forDeletion) {
        String selectClause = SELECT_ID_ORDER_BY_CLAUSE;
        // Drops SCHEDULE_TIME from the ordering, leaving the same order as
        // UPDATE_SCHEDULE_ORDER_BY.
        if (forDeletion) {
            selectClause = " ORDER BY ARTIFACT_EVENT.CREATION_TIME, ARTIFACT_EVENT.ID";
        }
        return selectIdWithOrder(filter, offset, pageSize, selectClause, false);
    }

    @Override
    public String selectIntegrationIds() {
        return SELECT_INTEGRATION_IDS;
    }

    @Override
    public String count(ArtifactEventStorageFilter filter) {
        // The join is added under exactly the condition in which filterWhereClause adds
        // EXCLUDE_IGNORED_ERRORS_FILTER, so the f1 and f2 aliases always resolve.
        String filterTableJoinClause = filter.includeEventsWithFilteredErrors() ? "" : LEFT_JOIN_WITH_FILTER_TABLE;
        // readUncommitted is empty here and is appended after the WHERE clause, so a subclass can
        // add a trailing hint.
        return countBase() + filterTableJoinClause + filterWhereClause(filter) + readUncommitted();
    }

    protected String countBase() {
        return SELECT_COUNT_WITHOUT_WHERE;
    }

    protected String readUncommitted() {
        return "";
    }

    @Override
    public String insert() {
        return INSERT;
    }

    @Override
    public String update() {
        return UPDATE;
    }

    @Override
    public String updateScheduleTime(ArtifactEventStorageFilter filter, int offset, int pageSize) {
        StringBuilder sb = new StringBuilder();
        sb.append(UPDATE_SCHEDULE_WITHOUT_WHERE);
        sb.append(" WHERE ID IN (");
        // The paginated ID select becomes an IN subquery, so only one page of events is
        // rescheduled per call. Its first bind parameter comes after the new SCHEDULE_TIME value.
        sb.append(selectIdWithOrder(filter, offset, pageSize, UPDATE_SCHEDULE_ORDER_BY, true));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public String deleteById() {
        return DELETE_BY_ID;
    }

    @Override
    public String delete() {
        return DELETE_WITHOUT_WHERE;
    }

    @Override
    public String deleteByIntegrationId() {
        return DELETE_BY_INTEGRATION_ID;
    }

    @Override
    public String selectEarliestScheduleTime() {
        return SELECT_MIN_SCHEDULE_TIME;
    }

    // Filter
    protected String filterWhereClause(ArtifactEventStorageFilter filter) {
        return filterWhereClause(new StringBuilder(), filter);
    }

    /**
     * Conditions and their bind parameters follow this order: the ignored-error exclusion (none),
     * the state (PENDING 1, WITH_FAILURE 1, UNPROCESSED none), integration ids, text (1), the
     * observe exclusion (none), scheduled process (1), last attempt (2) and creation time (2).
     */
    protected String filterWhereClause(StringBuilder sql, ArtifactEventStorageFilter filter) {
        if (!filter.includeEventsWithFilteredErrors()) {
            appendCondition(sql, EXCLUDE_IGNORED_ERRORS_FILTER);
        }
        if (filter.getEventState().isPresent()) {
            switch (filter.getEventState().get()) {
            case PENDING:
                appendCondition(sql, SCHEDULE_TIME_FILTER);
                break;
            case WITH_FAILURE:
                appendCondition(sql, ERROR_FILTER);
                break;
            case UNPROCESSED:
                appendCondition(sql, " ARTIFACT_EVENT.PROCESSING_COUNT = 0");
                break;
            default:
                // Any state other than the three handled above fails while the SQL is being built,
                // not when it is executed.
                throw new IllegalStateException(MessageFormat.format("Not implemented: {0}", filter.getEventState()
                        .get()));
            }
        }
        if (filter.getIntegrationIds().isPresent()) {
            appendCondition(sql, integrationCondition(filter.getIntegrationIds().get()));
        }
        if (filter.getText().isPresent()) {
            // A missing text filter type is treated as inclusive, so the LIKE form is used.
            if (filter.getTextFilterType().isPresent()
                    && ArtifactEventStorageFilter.TextFilterType.EXCLUSIVE.equals(filter.getTextFilterType().get())) {
                appendCondition(sql, EXCLUDE_SEARCH_CONDITION);
            } else {
                appendCondition(sql, INCLUDE_SEARCH_CONDITION);
            }
        }
        if (!filter.includeObserveEvents()) {
            appendCondition(sql, OBSERVE_EVENT_FILTER_CONDITION);
        }
        if (filter.getScheduledProcessId().isPresent()) {
            appendCondition(sql, " SCHEDULED_PROCESS_ID = ?");
        }
        if (filter.getLastAttemptTimeFrame().isPresent()) {
            appendCondition(sql, LAST_ATTEMPT_FILTER);
        }
        if (filter.getCreatedTimeFrame().isPresent()) {
            appendCondition(sql, CREATION_TIME_FILTER);
        }
        return sql.toString();
    }

    private void appendCondition(StringBuilder sql, String condition) {
        // The builder's length decides the keyword. An empty builder gets " WHERE", and anything
        // already present, including the prefilled retry condition, makes the next condition start
        // with " AND".
        if (sql.length() > 0) {
            sql.append(" AND");
        } else {
            sql.append(" WHERE");
        }
        sql.append(condition);
    }

    private String integrationCondition(List<String> integrationIds) {
        // An empty list becomes an IS NULL test, which matches no row that has an integration id,
        // instead of producing an invalid empty IN list.
        if (!integrationIds.isEmpty()) {
            return MessageFormat.format(" ARTIFACT_EVENT.INTEGRATION_ID IN {0}",
                    SqlMultiParameterStringProvider.toParameterString(integrationIds));
        } else {
            return " ARTIFACT_EVENT.INTEGRATION_ID IS NULL";
        }
    }

    protected String selectIdWithOrder(ArtifactEventStorageFilter filter, int offset, int pageSize, String selectClause,
            boolean isRetry) {

        String filterTableJoinClause = filter.includeEventsWithFilteredErrors() ? "" : LEFT_JOIN_WITH_FILTER_TABLE;
        // The retry path puts the retry schedule-time condition first, so its two parameters are
        // bound before any filter parameters.
        String whereClause = isRetry ? filterWhereClauseForBulkUpdateScheduleTime(filter) : filterWhereClause(filter);
        return SELECT_ID_WITHOUT_WHERE + filterTableJoinClause + whereClause + selectClause
                + String.format(PAGINATION_PATTERN, offset, pageSize);
    }

    protected String filterWhereClauseForBulkUpdateScheduleTime(ArtifactEventStorageFilter filter) {
        // A fresh builder is needed for each call, because its length decides whether later
        // conditions start with WHERE or AND.
        StringBuilder sql = new StringBuilder();
        appendCondition(sql, RETRY_SCHEDULE_TIME_FILTER);
        return filterWhereClause(sql, filter);
    }

}

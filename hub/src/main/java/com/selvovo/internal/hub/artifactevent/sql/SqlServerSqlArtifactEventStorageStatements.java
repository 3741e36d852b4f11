/*
 * Builds the SQL Server text of the artifact event storage queries, replacing the default
 * statements of the parent class. Row reads add READPAST, while counts add NOLOCK through
 * readUncommitted. The scheduled-event queries end in ORDER BY, which lets the limit and offset
 * methods append OFFSET/FETCH clauses that SQL Server accepts only after an ORDER BY. Paged ID
 * selects and the bulk schedule update go through SqlServerPaginationStatements. The error-filter
 * joins are added only when the filter excludes events with filtered errors.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageFilter;
import com.selvovo.hub.sql.datasource.DataSourceMatchers;
import com.selvovo.hub.sql.sqlserver.SqlServerPaginationStatements;

import java.util.Optional;

public class SqlServerSqlArtifactEventStorageStatements extends DefaultSqlArtifactEventStorageStatements {

    private static final String WITH_NOLOCK = " WITH (NOLOCK)";
    private static final String WITH_READPAST = " WITH (READPAST)";

    // READPAST skips rows that are currently locked by other transactions
    private static final String SELECT_ARTIFACT_ENTRY_WITH_READPAST = "SELECT ARTIFACT_EVENT.INTEGRATION_ID, ARTIFACT_EVENT.ID, ARTIFACT_EVENT.CREATION_TIME, ARTIFACT_EVENT.SCHEDULE_TIME, ARTIFACT_EVENT.PROCESSING_COUNT, ARTIFACT_EVENT.SMALL_ARTIFACT_EVENT, ARTIFACT_EVENT.LARGE_ARTIFACT_EVENT, ARTIFACT_EVENT.ARTIFACT_CHANGES, ARTIFACT_EVENT.SMALL_ERROR, ARTIFACT_EVENT.LARGE_ERROR, ARTIFACT_EVENT.SCHEDULED_PROCESS_ID, ARTIFACT_EVENT.LAST_ATTEMPT FROM ARTIFACT_EVENT"
            + WITH_READPAST;
    /**
     * Binds integration ID, cutoff time and an event type in that order; never-processed rows of
     * that type are held back here and come out of SELECT_REMAINING_SCHEDULED_EVENTS instead,
     * together with rows scheduled after the cutoff.
     */
    private static final String SELECT_SCHEDULED_PENDING_EXCLUDING_UNPROCESSED_EVENT_TYPE_EVENTS =
            SELECT_ARTIFACT_ENTRY_WITH_READPAST
                    + " WHERE INTEGRATION_ID = ? AND SCHEDULE_TIME <= ? AND (EVENT_TYPE != ? OR PROCESSING_COUNT > 0) ORDER BY SCHEDULE_TIME, CREATION_TIME";
    private static final String SELECT_REMAINING_SCHEDULED_EVENTS =
            SELECT_ARTIFACT_ENTRY_WITH_READPAST
                    + " WHERE INTEGRATION_ID = ? AND (SCHEDULE_TIME > ? OR (EVENT_TYPE = ? AND PROCESSING_COUNT = 0)) ORDER BY SCHEDULE_TIME, CREATION_TIME";
    /**
     * The subquery joins ARTIFACT_REFERENCE to find event IDs by handle key, and the outer query
     * then returns the full event columns; binds integration ID, then handle key.
     */
    private static final String SELECT_BY_ARTIFACT_HANDLE_KEY =
            SELECT_ARTIFACT_ENTRY_WITH_READPAST + " WHERE ARTIFACT_EVENT.ID IN (SELECT ARTIFACT_EVENT.ID FROM ARTIFACT_EVENT"
                    + WITH_READPAST + " INNER JOIN ARTIFACT_REFERENCE" + WITH_READPAST
                    + " ON ARTIFACT_EVENT.ARTIFACT_REFERENCE_ID = ARTIFACT_REFERENCE.ID WHERE ARTIFACT_EVENT.INTEGRATION_ID = ? AND ARTIFACT_HANDLE_KEY = ?)";
    private static final String SELECT_BY_ID = SELECT_ARTIFACT_ENTRY_WITH_READPAST + " WHERE ARTIFACT_EVENT.ID = ?";

    /**
     * ID is the last sort key, so rows with equal schedule and creation times still keep a fixed
     * order from page to page.
     */
    protected static final ImmutableList<String> ORDER_BY = ImmutableList.of("SCHEDULE_TIME", "CREATION_TIME",
            "ID");

    /**
     * Leaves out SCHEDULE_TIME, the column updateScheduleTime rewrites, so paged rows are ordered
     * only by columns these statements never change.
     */
    protected static final ImmutableList<String> UPDATE_ORDER_BY = ImmutableList.of("CREATION_TIME", "ID");

    /**
     * NOLOCK form of the two error-filter joins, matching an event's FILTER_HASH against either
     * FILTER_HASH or FILTER_HASH_ASSOC in the filter table.
     */
    public static final String LEFT_JOIN_FOR_COUNT = " LEFT JOIN ARTIFACT_EVENT_ERROR_FILTER f1" + WITH_NOLOCK
            + " ON ARTIFACT_EVENT.FILTER_HASH = f1.FILTER_HASH LEFT JOIN ARTIFACT_EVENT_ERROR_FILTER f2" + WITH_NOLOCK
            + " ON ARTIFACT_EVENT.FILTER_HASH = f2.FILTER_HASH_ASSOC";

    public SqlServerSqlArtifactEventStorageStatements() {
        super(DataSourceMatchers.sqlServer());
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
    public String selectIds(ArtifactEventStorageFilter filter,
            int offset, int pageSize, boolean forDeletion) {
        String filterInnerJoins = "";
        if (!filter.includeEventsWithFilteredErrors()) {
            // address the case where we want to exclude events with certain errors
            filterInnerJoins =
                    " LEFT JOIN ARTIFACT_EVENT_ERROR_FILTER f1 ON ARTIFACT_EVENT.FILTER_HASH = f1.FILTER_HASH LEFT JOIN ARTIFACT_EVENT_ERROR_FILTER f2 ON ARTIFACT_EVENT.FILTER_HASH = f2.FILTER_HASH_ASSOC";
        }
        // Paging for deletion uses the same creation-time and ID order as the bulk schedule
        // update.
        ImmutableList<String> orderBy = forDeletion ? UPDATE_ORDER_BY : ORDER_BY;
        return new SqlServerPaginationStatements().selectWithPagination(
                "ARTIFACT_EVENT" + WITH_READPAST + filterInnerJoins,
                Optional.of("ARTIFACT_EVENT"), ImmutableList.of("ID"), orderBy,
                filterWhereClause(filter), offset, pageSize, true);
    }

    @Override
    public String count(ArtifactEventStorageFilter filter) {
        String filterInnerJoins = "";
        if (!filter.includeEventsWithFilteredErrors()) {
            // address the case where we want to exclude events with certain errors
            filterInnerJoins = LEFT_JOIN_FOR_COUNT;
        }
        // NOLOCK lets the count read rows that are not yet committed instead of waiting on their
        // locks.
        return countBase() +
                readUncommitted() +
                filterInnerJoins +
                filterWhereClause(filter);
    }

    @Override
    protected String readUncommitted() {
        return WITH_NOLOCK;
    }

    @Override
    public String updateScheduleTime(ArtifactEventStorageFilter filter, int offset,
            int pageSize) {
        String filterInnerJoins = "";
        if (!filter.includeEventsWithFilteredErrors()) {
            // address the case where we want to exclude events with certain errors
            filterInnerJoins =
                    " LEFT JOIN ARTIFACT_EVENT_ERROR_FILTER f1 ON ARTIFACT_EVENT.FILTER_HASH = f1.FILTER_HASH LEFT JOIN ARTIFACT_EVENT_ERROR_FILTER f2 ON ARTIFACT_EVENT.FILTER_HASH = f2.FILTER_HASH_ASSOC";
        }
        String paginatedQuery = new SqlServerPaginationStatements().selectWithPaginationInSubquery(
                "ARTIFACT_EVENT" + WITH_READPAST + filterInnerJoins,
                Optional.of("ARTIFACT_EVENT"), ImmutableList.of("ID"), UPDATE_ORDER_BY,
                filterWhereClauseForBulkUpdateScheduleTime(filter), offset, pageSize, true);
        // The new schedule time is the first bound parameter, and the parameters of the paginated
        // subquery follow it.
        return "UPDATE ARTIFACT_EVENT SET SCHEDULE_TIME = ? WHERE ARTIFACT_EVENT.ID IN (" + paginatedQuery + ")";
    }

    @Override
    public String selectScheduledPendingNonObserveEventsWithLimit(int limit) {
        // With a limit of 50 this appends "OFFSET 0 ROWS FETCH NEXT 50 ROWS ONLY", giving the
        // first 50 rows in schedule order; the limit is an int, so only digits enter the SQL.
        return SELECT_SCHEDULED_PENDING_EXCLUDING_UNPROCESSED_EVENT_TYPE_EVENTS
                + " OFFSET 0 ROWS FETCH NEXT " + limit + " ROWS ONLY";
    }

    @Override
    public String selectScheduledPendingNonObserveEventsWithOffset(int offset) {
        // Append the pagination clause.
        return SELECT_SCHEDULED_PENDING_EXCLUDING_UNPROCESSED_EVENT_TYPE_EVENTS
                + " OFFSET " + offset + " ROWS";
    }

    @Override
    public String selectRemainingEventsWithLimit(int limit) {
        // Pairs with selectRemainingEventsWithOffset in the same way the pending limit and offset
        // methods pair.
        return SELECT_REMAINING_SCHEDULED_EVENTS + " OFFSET 0 ROWS FETCH NEXT " + limit + " ROWS ONLY";
    }

    @Override
    public String selectRemainingEventsWithOffset(int offset) {
        return SELECT_REMAINING_SCHEDULED_EVENTS + " OFFSET " + offset + " ROWS";
    }
}

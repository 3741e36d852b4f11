/*
 * Gives MySQL versions of artifact event queries: paged id selection, a paged bulk schedule-time
 * update, and the split of an integration's events into scheduled-pending and remaining sets.
 * Paging goes through LimitOffsetPaginationStrategy. The pending and remaining queries put their
 * row limit or offset straight into the SQL text.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageFilter;
import com.selvovo.hub.sql.LimitOffsetPaginationStrategy;
import com.selvovo.hub.sql.datasource.DataSourceMatchers;

import javax.inject.Inject;

class MySqlArtifactEventStorageStatements extends DefaultSqlArtifactEventStorageStatements {

	@Inject
	MySqlArtifactEventStorageStatements() {
		super(DataSourceMatchers.mysql());
	}

	@Override
	protected String selectIdWithOrder(ArtifactEventStorageFilter filter, int offset, int pageSize, String orderClause,
			boolean isRetry) {
		// The two left joins add error filter rows matched on FILTER_HASH (f1) and
		// FILTER_HASH_ASSOC (f2), leaving events with no filter in the result. They are added only
		// when events with filtered errors are to be left out.
		String joinClause = filter.includeEventsWithFilteredErrors() ? ""
				: (" LEFT JOIN ARTIFACT_EVENT_ERROR_FILTER f1 ON ARTIFACT_EVENT"
						+ ".FILTER_HASH = f1.FILTER_HASH" + " LEFT JOIN ARTIFACT_EVENT_ERROR_FILTER"
						+ " f2 ON ARTIFACT_EVENT.FILTER_HASH = f2.FILTER_HASH_ASSOC");
		// A retry uses the same WHERE clause as the bulk schedule-time update, so retries page
		// over the same rows that update touches.
		String inverseQuery = "SELECT ARTIFACT_EVENT.ID FROM ARTIFACT_EVENT" + joinClause
				+ (isRetry ? filterWhereClauseForBulkUpdateScheduleTime(filter) : filterWhereClause(filter)) + orderClause;
		return new LimitOffsetPaginationStrategy().paginatedQuery(inverseQuery, offset, pageSize);
	}

	@Override
	public String updateScheduleTime(ArtifactEventStorageFilter filter, int offset, int pageSize) {
		String joinQuery = filter.includeEventsWithFilteredErrors() ? ""
				: (" LEFT JOIN ARTIFACT_EVENT_ERROR_FILTER f1 ON ARTIFACT_EVENT"
						+ ".FILTER_HASH = f1.FILTER_HASH" + " LEFT JOIN ARTIFACT_EVENT_ERROR_FILTER"
						+ " f2 ON ARTIFACT_EVENT.FILTER_HASH = f2.FILTER_HASH_ASSOC");

		// ID breaks ties between equal creation times, so pages keep a stable order and rows are
		// neither skipped nor repeated between offsets.
		String selectSubquery = "SELECT ARTIFACT_EVENT.ID FROM ARTIFACT_EVENT" + joinQuery
				+ filterWhereClauseForBulkUpdateScheduleTime(filter)
				+ " ORDER BY ARTIFACT_EVENT.CREATION_TIME, ARTIFACT_EVENT.ID";
		String paginatedQuery = new LimitOffsetPaginationStrategy().paginatedQuery(selectSubquery, offset, pageSize);

		// The paginated subquery is wrapped in the derived table FILPAGQ because MySQL rejects
		// LIMIT inside an IN subquery and rejects a subquery on the table being updated; the
		// derived table gets past both.
		String selectQuery = "SELECT FILPAGQ.ID FROM (" + paginatedQuery + ") FILPAGQ";
		// The new schedule time is the first bind parameter, ahead of any parameters from the
		// WHERE clause.
		return "UPDATE ARTIFACT_EVENT SET ARTIFACT_EVENT.SCHEDULE_TIME = ? WHERE "
				+ "ARTIFACT_EVENT.ID IN (" + selectQuery + ")";
	}

	// Comparing the event type as well as the processing count tells Observe events on their
	// first attempt apart from other events.
	@Override
	public String selectScheduledPendingNonObserveEventsWithLimit(int limit) {
		// Parameters bind as integration id, cutoff time, then the event type. An event is pending
		// when it is due by the cutoff, unless it has that type and has never been processed.
		return "SELECT ARTIFACT_EVENT.INTEGRATION_ID, ARTIFACT_EVENT.ID, ARTIFACT_EVENT.CREATION_TIME"
				+ ", ARTIFACT_EVENT.SCHEDULE_TIME, ARTIFACT_EVENT.PROCESSING_COUNT"
				+ ", ARTIFACT_EVENT.SMALL_ARTIFACT_EVENT, ARTIFACT_EVENT.LARGE_ARTIFACT_EVENT"
				+ ", ARTIFACT_EVENT.ARTIFACT_CHANGES, ARTIFACT_EVENT.SMALL_ERROR, ARTIFACT_EVENT.LARGE_ERROR"
				+ ", ARTIFACT_EVENT.SCHEDULED_PROCESS_ID, ARTIFACT_EVENT.LAST_ATTEMPT"
				+ " FROM ARTIFACT_EVENT"
				+ " WHERE INTEGRATION_ID = ?"
				+ " AND SCHEDULE_TIME <= ?"
				+ " AND (EVENT_TYPE != ? OR PROCESSING_COUNT > 0)"
				+ " ORDER BY SCHEDULE_TIME, CREATION_TIME"
				+ " LIMIT " + limit;
	}

	/*
	 * MySQL only accepts OFFSET after a LIMIT, so an effectively unbounded LIMIT is given.
	 */
	@Override
	public String selectScheduledPendingNonObserveEventsWithOffset(int offset) {
		return "SELECT ARTIFACT_EVENT.INTEGRATION_ID, ARTIFACT_EVENT.ID, ARTIFACT_EVENT.CREATION_TIME"
				+ ", ARTIFACT_EVENT.SCHEDULE_TIME, ARTIFACT_EVENT.PROCESSING_COUNT"
				+ ", ARTIFACT_EVENT.SMALL_ARTIFACT_EVENT, ARTIFACT_EVENT.LARGE_ARTIFACT_EVENT"
				+ ", ARTIFACT_EVENT.ARTIFACT_CHANGES, ARTIFACT_EVENT.SMALL_ERROR, ARTIFACT_EVENT.LARGE_ERROR"
				+ ", ARTIFACT_EVENT.SCHEDULED_PROCESS_ID, ARTIFACT_EVENT.LAST_ATTEMPT"
				+ " FROM ARTIFACT_EVENT"
				+ " WHERE INTEGRATION_ID = ?"
				+ " AND SCHEDULE_TIME <= ?"
				+ " AND (EVENT_TYPE != ? OR PROCESSING_COUNT > 0)"
				+ " ORDER BY SCHEDULE_TIME, CREATION_TIME"
				+ " LIMIT 18446744073709551610 OFFSET " + offset;
	}

	@Override
	public String selectRemainingEventsWithLimit(int limit) {
		// This is the complement of the pending query for the same parameters. Example: an event
		// of the bound type with PROCESSING_COUNT 0 and a schedule time before the cutoff lands
		// here, not among the pending events.
		return "SELECT ARTIFACT_EVENT.INTEGRATION_ID, ARTIFACT_EVENT.ID, ARTIFACT_EVENT.CREATION_TIME"
				+ ", ARTIFACT_EVENT.SCHEDULE_TIME, ARTIFACT_EVENT.PROCESSING_COUNT"
				+ ", ARTIFACT_EVENT.SMALL_ARTIFACT_EVENT, ARTIFACT_EVENT.LARGE_ARTIFACT_EVENT"
				+ ", ARTIFACT_EVENT.ARTIFACT_CHANGES, ARTIFACT_EVENT.SMALL_ERROR, ARTIFACT_EVENT.LARGE_ERROR"
				+ ", ARTIFACT_EVENT.SCHEDULED_PROCESS_ID, ARTIFACT_EVENT.LAST_ATTEMPT"
				+ " FROM ARTIFACT_EVENT"
				+ " WHERE INTEGRATION_ID = ?"
				+ " AND (SCHEDULE_TIME > ?"
				+ " OR (EVENT_TYPE = ?"
				+ " AND PROCESSING_COUNT = 0))"
				+ " ORDER BY SCHEDULE_TIME, CREATION_TIME"
				+ " LIMIT " + limit;
	}

	/*
	 * MySQL only accepts OFFSET after a LIMIT, so an effectively unbounded LIMIT is given.
	 */
	@Override
	public String selectRemainingEventsWithOffset(int offset) {
		return "SELECT ARTIFACT_EVENT.INTEGRATION_ID, ARTIFACT_EVENT.ID, ARTIFACT_EVENT.CREATION_TIME"
				+ ", ARTIFACT_EVENT.SCHEDULE_TIME, ARTIFACT_EVENT.PROCESSING_COUNT"
				+ ", ARTIFACT_EVENT.SMALL_ARTIFACT_EVENT, ARTIFACT_EVENT.LARGE_ARTIFACT_EVENT"
				+ ", ARTIFACT_EVENT.ARTIFACT_CHANGES, ARTIFACT_EVENT.SMALL_ERROR, ARTIFACT_EVENT.LARGE_ERROR"
				+ ", ARTIFACT_EVENT.SCHEDULED_PROCESS_ID, ARTIFACT_EVENT.LAST_ATTEMPT"
				+ " FROM ARTIFACT_EVENT"
				+ " WHERE INTEGRATION_ID = ?"
				+ " AND (SCHEDULE_TIME > ?"
				+ " OR (EVENT_TYPE = ?"
				+ " AND PROCESSING_COUNT = 0))"
				+ " ORDER BY SCHEDULE_TIME, CREATION_TIME"
				+ " LIMIT 18446744073709551610 OFFSET " + offset;
	}
}

/*
 * Oracle overrides for artifact event queries. When events with filtered errors are to be
 * excluded, each override left-joins the error filter table twice, as f1 on FILTER_HASH and f2 on
 * FILTER_HASH_ASSOC, and then appends an inherited where clause. Id selects are paged with Oracle
 * pagination, and the schedule-time update nests a paged id select inside an IN subquery.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageFilter;
import com.selvovo.hub.sql.datasource.DataSourceMatchers;
import com.selvovo.hub.sql.oracle.OraclePaginationStrategy;

class OracleSqlArtifactEventStorageStatements extends DefaultSqlArtifactEventStorageStatements {

	OracleSqlArtifactEventStorageStatements() {
		super(DataSourceMatchers.oracle());
	}

	@Override
	protected String selectIdWithOrder(ArtifactEventStorageFilter filter, int offset, int pageSize, String orderClause, boolean isRetry) {
		// When filtered-error events are included, no join is added. Otherwise both LEFT JOINs
		// keep every event and leave f1 and f2 columns NULL where no filter matches.
		String joinClause = filter.includeEventsWithFilteredErrors() ? ""
				: " LEFT JOIN ARTIFACT_EVENT_ERROR_FILTER f1 ON ARTIFACT_EVENT.FILTER_HASH = f1.FILTER_HASH "
						+ "LEFT JOIN ARTIFACT_EVENT_ERROR_FILTER f2 ON ARTIFACT_EVENT.FILTER_HASH = f2.FILTER_HASH_ASSOC";
		
		// isRetry switches to the where clause used for bulk schedule-time updates instead of the
		// regular one.
		String query = "SELECT ARTIFACT_EVENT.ID FROM ARTIFACT_EVENT" + joinClause
				+ (isRetry ? filterWhereClauseForBulkUpdateScheduleTime(filter) : filterWhereClause(filter)) + orderClause;

		return new OraclePaginationStrategy().paginatedQuery(query, offset, pageSize);
	}
	
	@Override
	public String count(ArtifactEventStorageFilter filter) {
		String joinClause = filter.includeEventsWithFilteredErrors() ? ""
				: " LEFT JOIN ARTIFACT_EVENT_ERROR_FILTER f1 ON ARTIFACT_EVENT.FILTER_HASH = f1.FILTER_HASH "
						+ "LEFT JOIN ARTIFACT_EVENT_ERROR_FILTER f2 ON ARTIFACT_EVENT.FILTER_HASH = f2.FILTER_HASH_ASSOC";
		
		// The count uses the same optional join as the id select, so the two see the same set of
		// events.
		return countBase() + joinClause + filterWhereClause(filter) + readUncommitted();
	}
	
	@Override
	public String updateScheduleTime(ArtifactEventStorageFilter filter, int offset, int pageSize) {
		String joinClause = filter.includeEventsWithFilteredErrors() ? ""
				: " LEFT JOIN ARTIFACT_EVENT_ERROR_FILTER f1 ON ARTIFACT_EVENT.FILTER_HASH = f1.FILTER_HASH "
						+ "LEFT JOIN ARTIFACT_EVENT_ERROR_FILTER f2 ON ARTIFACT_EVENT.FILTER_HASH = f2.FILTER_HASH_ASSOC";
		
		String query = "SELECT ARTIFACT_EVENT.ID FROM ARTIFACT_EVENT" + joinClause
				+ filterWhereClauseForBulkUpdateScheduleTime(filter) + " ORDER BY ARTIFACT_EVENT.CREATION_TIME, ARTIFACT_EVENT.ID";

		// Limiting output to the ID column keeps the paged subquery single-column, which the IN
		// below requires.
		String paginatedQuery = new OraclePaginationStrategy().paginatedQueryForColumns(query,
				ImmutableList.of("ID"), offset, pageSize);
		// The new schedule time is the first placeholder in the statement.
		String updateQuery = "UPDATE ARTIFACT_EVENT SET SCHEDULE_TIME = ? " + "WHERE ID IN (" + paginatedQuery + ")";
		return updateQuery;
	}
}

/*
 * Postgres id select for artifact events. It uses the same optional double left join on the error
 * filter table as the other dialects, picks the bulk-update or regular where clause by isRetry,
 * and pages with LIMIT/OFFSET.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageFilter;
import com.selvovo.hub.sql.LimitOffsetPaginationStrategy;
import com.selvovo.hub.sql.datasource.DataSourceMatchers;

class PostgresArtifactEventStorageStatements extends DefaultSqlArtifactEventStorageStatements {

	PostgresArtifactEventStorageStatements() {
		super(DataSourceMatchers.postgres());
	}

	@Override
	protected String selectIdWithOrder(ArtifactEventStorageFilter filter, int offset, int pageSize, String orderClause, boolean isRetry) {
		// The f1 and f2 joins are added only when events with filtered errors are excluded.
		String joinClause = filter.includeEventsWithFilteredErrors() ? ""
				: " LEFT JOIN ARTIFACT_EVENT_ERROR_FILTER f1 ON ARTIFACT_EVENT.FILTER_HASH = f1.FILTER_HASH "
						+ "LEFT JOIN ARTIFACT_EVENT_ERROR_FILTER f2 ON ARTIFACT_EVENT.FILTER_HASH = f2.FILTER_HASH_ASSOC";
		// Retry selection uses the where clause shared with bulk schedule-time updates.
		String filterClause = isRetry ? filterWhereClauseForBulkUpdateScheduleTime(filter)
				: filterWhereClause(filter);
		String query = "SELECT ARTIFACT_EVENT.ID FROM ARTIFACT_EVENT" + joinClause
				+ filterClause + orderClause;

		// A fresh strategy appends limit and offset after the order clause.
		return new LimitOffsetPaginationStrategy().paginatedQuery(query, offset, pageSize);
	}

}

/*
 * Oracle statistics base query that gets three counts in one pass: all events, events processed at
 * least once that carry a small or large error, and events scheduled before a bound time. It adds
 * the same optional double left join on the error filter table.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

class OracleSqlArtifactEventStorageStatisticsStatements extends DefaultSqlArtifactEventStorageStatisticsStatements {
	OracleSqlArtifactEventStorageStatisticsStatements() {
		super(DataSourceMatchers.oracle());
	}


	@Override
	protected String countBase(boolean includeEventsWithFilteredErrors) {
		String joinClause = includeEventsWithFilteredErrors ? ""
				: " LEFT JOIN ARTIFACT_EVENT_ERROR_FILTER f1 ON ARTIFACT_EVENT.FILTER_HASH = f1.FILTER_HASH "
						+ "LEFT JOIN ARTIFACT_EVENT_ERROR_FILTER f2 ON ARTIFACT_EVENT.FILTER_HASH = f2.FILTER_HASH_ASSOC";
		// COUNT skips NULLs, so each CASE that yields NULL on failure counts only the rows meeting
		// its condition. For example, PROCESSING_COUNT 0 with an error is not counted.
		return "SELECT COUNT(ARTIFACT_EVENT.ID), COUNT(CASE WHEN (PROCESSING_COUNT > 0 AND (SMALL_ERROR IS NOT NULL OR LARGE_ERROR IS NOT NULL)) THEN 1 ELSE NULL END), " +
				"COUNT(CASE WHEN SCHEDULE_TIME < ? THEN 1 ELSE NULL END) FROM ARTIFACT_EVENT" + joinClause; 
	}

}

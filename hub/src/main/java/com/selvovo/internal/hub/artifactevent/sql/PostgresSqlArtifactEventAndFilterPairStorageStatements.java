/*
 * Builds the Postgres query that lists filter/event pairs. It joins each error filter to events on
 * either of two hash columns and wraps the union in a derived table, so the parent's WHERE clause
 * and the ordering apply to both halves. The result goes to limit/offset pagination.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.selvovo.hub.artifactevent.storage.ArtifactEventErrorFilterStorageFilter;
import com.selvovo.hub.sql.LimitOffsetPaginationStrategy;
import com.selvovo.hub.sql.datasource.DataSourceMatchers;

public class PostgresSqlArtifactEventAndFilterPairStorageStatements extends
		DefaultSqlArtifactEventAndFilterPairStorageStatements {

	public PostgresSqlArtifactEventAndFilterPairStorageStatements() {
		// Passes the Postgres data source matcher up to the default statements class this one
		// extends.
		super(DataSourceMatchers.postgres());
	}

	@Override
	public String listFiltersAndMatchingEventsIds(int offset, int pageSize,
			ArtifactEventErrorFilterStorageFilter filter, boolean forDeletion) {
		// The ORDER BY runs on the derived table EVENT_FILTER_PAIRS, not on the base tables, so
		// every column listed here must be one that the inner SELECTs expose.
		String orderQuery = forDeletion ? " ORDER BY " + "CREATION_TIME, EVENT_ID" : " ORDER BY "
				+ "SCHEDULE_TIME, CREATION_TIME, INTEGRATION_ID";
		// UNION, unlike UNION ALL, drops duplicate rows. A filter whose FILTER_HASH and
		// FILTER_HASH_ASSOC both match the same event therefore yields one pair, not two.
		String query = "SELECT "
				+ "FILTER_ID, EVENT_ID, INTEGRATION_ID "
				+ "FROM("
				+ "SELECT "
				+ "ARTIFACT_EVENT_ERROR_FILTER.ID AS FILTER_ID, "
				+ "ARTIFACT_EVENT.ID AS EVENT_ID, "
				+ "ARTIFACT_EVENT.SCHEDULE_TIME AS SCHEDULE_TIME, "
				+ "ARTIFACT_EVENT.CREATION_TIME AS CREATION_TIME, "
				+ "ARTIFACT_EVENT.INTEGRATION_ID AS INTEGRATION_ID, "
				+ "ARTIFACT_EVENT_ERROR_FILTER.SEARCH_TEXT AS SEARCH_TEXT "
				+ "FROM "
				+ "ARTIFACT_EVENT_ERROR_FILTER INNER JOIN ARTIFACT_EVENT ON "
				+ "ARTIFACT_EVENT_ERROR_FILTER.FILTER_HASH = ARTIFACT_EVENT.FILTER_HASH"
				+ " UNION "
				+ "SELECT "
				+ "ARTIFACT_EVENT_ERROR_FILTER.ID AS FILTER_ID, "
				+ "ARTIFACT_EVENT.ID AS EVENT_ID, "
				+ "ARTIFACT_EVENT.SCHEDULE_TIME AS SCHEDULE_TIME, "
				+ "ARTIFACT_EVENT.CREATION_TIME AS CREATION_TIME, "
				+ "ARTIFACT_EVENT.INTEGRATION_ID AS INTEGRATION_ID, "
				+ "ARTIFACT_EVENT_ERROR_FILTER.SEARCH_TEXT AS SEARCH_TEXT "
				+ "FROM "
				+ "ARTIFACT_EVENT_ERROR_FILTER INNER JOIN ARTIFACT_EVENT ON "
				+ "ARTIFACT_EVENT_ERROR_FILTER.FILTER_HASH_ASSOC"
				+ " = ARTIFACT_EVENT.FILTER_HASH"
				+ ") EVENT_FILTER_PAIRS"
				+ filterWhereClause(filter) + orderQuery;
		// Offset and page size apply to the union only after it has been filtered and ordered.
		return new LimitOffsetPaginationStrategy().paginatedQuery(query, offset, pageSize);
	}

}

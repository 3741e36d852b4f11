/*
 * Oracle historical activity statements that page filtered item ids in the inherited order. They
 * also find a truncation timestamp, using the injected Oracle pagination strategy for both.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.google.common.base.Preconditions;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageFilter;
import com.selvovo.hub.sql.datasource.DataSourceMatchers;
import com.selvovo.hub.sql.oracle.OraclePaginationStrategy;

import javax.inject.Inject;

class OracleSqlHistoricalActivityStorageStatements extends DefaultSqlHistoricalActivityStorageStatements {

	private final OraclePaginationStrategy paginationStrategy;

	@Inject
	OracleSqlHistoricalActivityStorageStatements(OraclePaginationStrategy paginationStrategy) {
		super(DataSourceMatchers.oracle());
		this.paginationStrategy = Preconditions.checkNotNull(paginationStrategy);
	}

	@Override
	public String selectItems(ArtifactEventStorageFilter filter, int offset, int pageSize) {
		String query = "SELECT ID FROM HISTORICAL_ACTIVITY" + filterWhereClause(filter) + SELECT_ITEMS_ORDER_BY_CLAUSE;
		return paginationStrategy.paginatedQuery(query, offset, pageSize);
	}

	@Override
	public String selectTruncationTimestamp(int truncationRowLimit) {
		// Sorting newest first and taking one row after skipping truncationRowLimit rows gives the
		// archival time just past the newest truncationRowLimit entries.
		return paginationStrategy.paginatedQuery("SELECT ARCHIVAL_TIME FROM HISTORICAL_ACTIVITY ORDER BY ARCHIVAL_TIME DESC", truncationRowLimit, 1);
	}
}

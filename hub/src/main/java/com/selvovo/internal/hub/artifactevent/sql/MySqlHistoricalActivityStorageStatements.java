/*
 * Targets the historical activity statements at MySQL, paging queries through an injected
 * LIMIT/OFFSET strategy and adding no read-uncommitted clause.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.google.common.base.Preconditions;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageFilter;
import com.selvovo.hub.sql.LimitOffsetPaginationStrategy;
import com.selvovo.hub.sql.datasource.DataSourceMatchers;

import javax.inject.Inject;

public class MySqlHistoricalActivityStorageStatements extends DefaultSqlHistoricalActivityStorageStatements {
	private final LimitOffsetPaginationStrategy paginationStrategy;

	@Inject
	public MySqlHistoricalActivityStorageStatements(LimitOffsetPaginationStrategy paginationStrategy) {
		super(DataSourceMatchers.mysql());
		this.paginationStrategy = Preconditions.checkNotNull(paginationStrategy);
	}

	@Override
	public String selectItems(ArtifactEventStorageFilter filter, int offset, int pageSize) {
		// Uses the inherited filter clause and ordering, so pages follow the same order as the
		// other databases.
		String query = "SELECT ID FROM HISTORICAL_ACTIVITY" + filterWhereClause(filter) + SELECT_ITEMS_ORDER_BY_CLAUSE;
		return paginationStrategy.paginatedQuery(query, offset, pageSize);
	}

	@Override
	public String selectTruncationTimestamp(int truncationRowLimit) {
		// Newest rows come first, and one row is read at offset truncationRowLimit. Example: a
		// limit of 1000 returns the archival time of the 1001st newest row, and no row when there
		// are 1000 or fewer.
		return paginationStrategy.paginatedQuery(
				"SELECT ARCHIVAL_TIME FROM HISTORICAL_ACTIVITY ORDER BY ARCHIVAL_TIME DESC", truncationRowLimit, 1);
	}

	@Override
	public String readUncommitted() {
		return "";
	}
}

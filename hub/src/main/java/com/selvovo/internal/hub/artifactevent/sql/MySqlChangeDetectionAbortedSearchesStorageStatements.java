/*
 * Targets the aborted-searches statements at MySQL, building each list page by passing the
 * inherited unpaginated query through LIMIT/OFFSET pagination.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.selvovo.hub.sql.LimitOffsetPaginationStrategy;
import com.selvovo.hub.sql.datasource.DataSourceMatchers;

public class MySqlChangeDetectionAbortedSearchesStorageStatements
		extends DefaultChangeDetectionAbortedSearchesStorageStatements {

	public MySqlChangeDetectionAbortedSearchesStorageStatements() {
		super(DataSourceMatchers.mysql());
	}

	@Override
	public String list(int offset, int pageSize) {
		// The offset and page size go straight to the strategy, so paging order comes only from
		// the ordering in listWithoutPagination.
		return new LimitOffsetPaginationStrategy().paginatedQuery(listWithoutPagination(), offset, pageSize);
	}

}

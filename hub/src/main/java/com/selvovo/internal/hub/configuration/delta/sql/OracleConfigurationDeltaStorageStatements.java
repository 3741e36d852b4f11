/*
 * Oracle variant of the delta storage statements, in which the shared filtered, newest-first list
 * query is wrapped by the injected Oracle pagination strategy.
 */
package com.selvovo.internal.hub.configuration.delta.sql;

import com.google.common.base.Preconditions;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaStorageFilter;
import com.selvovo.hub.sql.datasource.DataSourceMatchers;
import com.selvovo.hub.sql.oracle.OraclePaginationStrategy;

import javax.inject.Inject;

public class OracleConfigurationDeltaStorageStatements extends DefaultSqlConfigurationDeltaStorageStatements {
	private final OraclePaginationStrategy paginationStrategy;

	@Inject
	OracleConfigurationDeltaStorageStatements(OraclePaginationStrategy paginationStrategy) {
		super(DataSourceMatchers.oracle());
		// A missing strategy fails construction with a NullPointerException instead of failing on
		// the first list call.
		this.paginationStrategy = Preconditions.checkNotNull(paginationStrategy);
	}

	@Override
	public String list(int offset, int pageSize, ConfigurationDeltaStorageFilter filter) {
		return paginationStrategy.paginatedQuery(listWithoutPagination(filter), offset, pageSize);
	}
}

/*
 * MySQL variant of the delta storage statements. It pages lists with the limit/offset strategy
 * instead of OFFSET/FETCH, applied to the same filtered, newest-first query.
 */
package com.selvovo.internal.hub.configuration.delta.sql;

import com.selvovo.hub.configuration.spi.ConfigurationDeltaStorageFilter;
import com.selvovo.hub.sql.LimitOffsetPaginationStrategy;
import com.selvovo.hub.sql.datasource.DataSourceMatchers;

public class MySqlConfigurationDeltaStorageStatements extends DefaultSqlConfigurationDeltaStorageStatements {

	public MySqlConfigurationDeltaStorageStatements() {
		super(DataSourceMatchers.mysql());
	}

	@Override
	public String list(int offset, int pageSize, ConfigurationDeltaStorageFilter filter) {
		return new LimitOffsetPaginationStrategy().paginatedQuery(listWithoutPagination(filter), offset, pageSize);
	}
}

/*
 * Oracle variant whose oldest-rows delete builds its ID subquery through the injected pagination
 * strategy, which must be non-null at construction.
 */
package com.selvovo.internal.hub.error.sql;

import com.google.common.base.Preconditions;
import com.selvovo.hub.sql.datasource.DataSourceMatchers;
import com.selvovo.hub.sql.oracle.OraclePaginationStrategy;

import javax.inject.Inject;

public class OracleApplicationErrorStorageStatements extends DefaultSqlApplicationErrorStorageStatements {
	private final OraclePaginationStrategy paginationStrategy;

	@Inject
	OracleApplicationErrorStorageStatements(OraclePaginationStrategy paginationStrategy) {
		super(DataSourceMatchers.oracle());
		this.paginationStrategy = Preconditions.checkNotNull(paginationStrategy);
	}

	@Override
	public String deleteNumber(int numberOfErrorsToDelete) {
		String subquery = paginationStrategy.paginatedQuery(selectIds(), 0, numberOfErrorsToDelete);
		// The outer SELECT ID FROM (...) narrows the paginated result to the single ID column, so
		// the IN comparison matches rows by ID only.
		return "DELETE FROM " + TABLE_NAME + " WHERE ID IN (SELECT ID FROM (" + subquery + "))";
	}
}

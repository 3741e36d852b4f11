/*
 * Makes the historical activity statements target Derby, supplying the WITH UR clause as the
 * read-uncommitted suffix for its queries.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

public class DerbySqlHistoricalActivityStorageStatements extends DefaultSqlHistoricalActivityStorageStatements {

	/**
	 * The leading space lets this be appended straight after a query.
	 */
	private static final String ISOLATION_LEVEL_READ_UNCOMMITTED = " WITH UR";

	public DerbySqlHistoricalActivityStorageStatements() {
		super(DataSourceMatchers.derby());
	}

	@Override
	public String readUncommitted() {
		return ISOLATION_LEVEL_READ_UNCOMMITTED;
	}
}

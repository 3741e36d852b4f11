package com.selvovo.internal.hub.persontracking.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

public class DerbySqlPersonObservationStoreStatements extends DefaultSqlPersonObservationStoreStatements {

	// Tells Derby to read uncommitted data, so a read is not blocked
	// by another connection's pending write.
	private static final String ISOLATION_LEVEL_READ_UNCOMMITTED = " WITH UR";

	public DerbySqlPersonObservationStoreStatements() {
		super(DataSourceMatchers.derby());
	}

	@Override
	protected String uncomittedRead() {
		return ISOLATION_LEVEL_READ_UNCOMMITTED;
	}

}

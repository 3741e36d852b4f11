/*
 * Makes the artifact event statements target Derby, whose read-uncommitted variant appends the
 * WITH UR isolation clause instead of using the default.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

public class DerbySqlArtifactEventStorageStatements extends DefaultSqlArtifactEventStorageStatements {

	/**
	 * The leading space lets this be appended straight after a query.
	 */
	private static final String ISOLATION_LEVEL_READ_UNCOMMITTED = " WITH UR";

	public DerbySqlArtifactEventStorageStatements() {
		super(DataSourceMatchers.derby());
	}

	@Override
	public String readUncommitted() {
		return ISOLATION_LEVEL_READ_UNCOMMITTED;
	}
}

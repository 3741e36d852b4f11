package com.selvovo.internal.hub.persontracking.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

/**
 * Oracle treats empty strings as null, so "not null" is enough for "not null or empty".
 */
public class OracleSqlUserCountStatements extends DefaultSqlUserCountStatements {

	public OracleSqlUserCountStatements() {
		super(DataSourceMatchers.oracle());
	}

	@Override
	protected String emailIsNotNullOrEmpty() {
		return "EMAIL_LOCALPART IS NOT NULL";
	}

	@Override
	protected String usernameIsNotNullOrEmpty() {
		return "USERNAME IS NOT NULL";
	}
}

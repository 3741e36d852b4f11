/*
 * SQL Server variant that deletes the n oldest rows through a common table expression. The
 * expression selects TOP(n) IDs ordered by CREATED, and DELETE FROM it removes the underlying
 * table rows.
 */
package com.selvovo.internal.hub.error.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

import javax.inject.Inject;

public class SqlServerApplicationErrorStorageStatements extends DefaultSqlApplicationErrorStorageStatements {
	@Inject
	SqlServerApplicationErrorStorageStatements() {
		super(DataSourceMatchers.sqlServer());
	}

	@Override
	public String deleteNumber(int numberOfErrorsToDelete) {
		return "WITH A AS (SELECT TOP(" + numberOfErrorsToDelete + ") ID FROM " + TABLE_NAME
				+ " ORDER BY CREATED ASC) DELETE FROM A";
	}
}

/*
 * SQL Server flavor, picked by the sqlServer matcher, puts TOP(1) before the column list instead
 * of LIMIT to fetch only the newest detected row of a scope.
 */
package com.selvovo.internal.hub.referenced.artifacts.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

class SqlServerArtifactSearchResultSqlStatements extends DefaultArtifactSearchResultSqlStatements {

	SqlServerArtifactSearchResultSqlStatements() {
		super(DataSourceMatchers.sqlServer());
	}

	@Override
	public String selectLastDetected() {
		return String.format(
				"SELECT TOP(1) " + SEARCH_RESULT_FIELDS + " FROM %s WHERE " + SEARCH_SCOPE_EQUALS + " ORDER BY DETECTED DESC",
				TABLE_NAME);
	}
}

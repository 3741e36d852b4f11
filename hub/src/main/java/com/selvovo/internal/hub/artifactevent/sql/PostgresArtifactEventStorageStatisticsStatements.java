/*
 * Postgres statistics statements that differ from the inherited ones only in that readUncommitted
 * returns an empty string. As a result, nothing is appended where the inherited statements use it.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

public class PostgresArtifactEventStorageStatisticsStatements extends DefaultSqlArtifactEventStorageStatisticsStatements {

	public PostgresArtifactEventStorageStatisticsStatements() {
		super(DataSourceMatchers.postgres());
	}

	@Override
	public String readUncommitted() {
		return "";
	}

}

/*
 * Makes the artifact event statistics statements target MySQL and returns an empty
 * read-uncommitted suffix, so its statistics queries get no isolation clause.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

public class MySqlArtifactEventStorageStatisticsStatements extends DefaultSqlArtifactEventStorageStatisticsStatements {

	public MySqlArtifactEventStorageStatisticsStatements() {
		super(DataSourceMatchers.mysql());
	}

	@Override
	public String readUncommitted() {
		return "";
	}
}

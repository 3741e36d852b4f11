/*
 * MySQL variant that deletes the n oldest rows directly with ORDER BY CREATED ASC LIMIT n, instead
 * of the default IN subquery.
 */
package com.selvovo.internal.hub.error.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

import javax.inject.Inject;

public class MySqlApplicationErrorStorageStatements extends DefaultSqlApplicationErrorStorageStatements {
	@Inject
	MySqlApplicationErrorStorageStatements() {
		super(DataSourceMatchers.mysql());
	}

	@Override
	public String deleteNumber(int numberOfErrorsToDelete) {
		return "DELETE FROM " + TABLE_NAME + " ORDER BY CREATED ASC LIMIT " + numberOfErrorsToDelete;
	}
}

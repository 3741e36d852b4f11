/*
 * Derby variants of the person handle option queries, which limit rows with FETCH FIRST.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

public class DerbySqlPersonHandleStorageStatements extends DefaultSqlPersonHandleStorageStatements {

	public DerbySqlPersonHandleStorageStatements() {
		super(DataSourceMatchers.derby());
	}

	@Override
	public String getPersonHandleOptions(int maxOptionsToRetrieve) {
		// The limit is concatenated into the SQL text, and the repository id is the only bound
		// parameter. Example: a limit of 25 gives FETCH FIRST 25 ROWS ONLY.
		return "SELECT PERSON_HANDLE_ID, DISPLAY_NAME, EMAIL_LOCALPART, EMAIL_DOMAIN" + " FROM PERSON_HANDLE"
				+ " WHERE REPOSITORY_ID = ?" + " FETCH FIRST " + maxOptionsToRetrieve + " ROWS ONLY";
	}

	@Override
	public String getPersonHandleOptionsWithFilter(int maxOptionsToRetrieve) {
		// Binds the repository id, then the SEARCH_TEXT pattern. LIKE wildcards must be part of
		// the bound value.
		return "SELECT PERSON_HANDLE_ID, DISPLAY_NAME, EMAIL_LOCALPART, EMAIL_DOMAIN" + " FROM PERSON_HANDLE"
				+ " WHERE REPOSITORY_ID = ?" + " AND SEARCH_TEXT LIKE ?" + " FETCH FIRST " + maxOptionsToRetrieve
				+ " ROWS ONLY";
	}

}

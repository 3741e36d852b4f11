/*
 * Oracle variants of the person handle option queries, which limit rows with ROWNUM.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

public class OracleSqlPersonHandleStorageStatements extends DefaultSqlPersonHandleStorageStatements {

	public OracleSqlPersonHandleStorageStatements() {
		super(DataSourceMatchers.oracle());
	}

	@Override
	public String getPersonHandleOptions(int maxOptionsToRetrieve) {
		// Oracle numbers rows with ROWNUM as they pass the WHERE clause, so ROWNUM <= n caps the
		// result at n rows, and a limit of 0 returns none.
		return "SELECT PERSON_HANDLE_ID, DISPLAY_NAME, EMAIL_LOCALPART, EMAIL_DOMAIN" +
				" FROM PERSON_HANDLE" + 
				" WHERE REPOSITORY_ID = ? AND ROWNUM <= " + maxOptionsToRetrieve;
	}

	@Override
	public String getPersonHandleOptionsWithFilter(int maxOptionsToRetrieve) {
		// Binds the repository id, then the SEARCH_TEXT LIKE pattern; the limit is part of the SQL
		// text.
		return "SELECT PERSON_HANDLE_ID, DISPLAY_NAME, EMAIL_LOCALPART, EMAIL_DOMAIN" +
				" FROM PERSON_HANDLE" + 
				" WHERE REPOSITORY_ID = ?" + 
				" AND SEARCH_TEXT LIKE ? AND ROWNUM <= " + maxOptionsToRetrieve;
	}

}

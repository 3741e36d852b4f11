/*
 * SQL Server variant of the person-handle statements: it passes the SQL Server matcher to the
 * default class and overrides the handle lookup and both option queries.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

public class SqlServerSqlPersonHandleStorageStatements extends DefaultSqlPersonHandleStorageStatements {

    public SqlServerSqlPersonHandleStorageStatements() {
        super(DataSourceMatchers.sqlServer());
    }

    @Override
    protected String wherePersonHandle() {
        // The bound handle is cast to VARCHAR(4000) before it is compared with PERSON_HANDLE.
        return " WHERE PERSON_HANDLE = CAST(? AS VARCHAR(4000))";
    }

    @Override
    public String getPersonHandleOptions(int maxOptionsToRetrieve) {
        // The row limit is concatenated into the SQL text, not bound, so 25 gives SELECT TOP(25)
        // ...; the repository id stays the only parameter.
        return "SELECT TOP(" + maxOptionsToRetrieve + ") PERSON_HANDLE_ID, DISPLAY_NAME, EMAIL_LOCALPART, EMAIL_DOMAIN FROM PERSON_HANDLE WHERE REPOSITORY_ID = ?";
    }

    @Override
    public String getPersonHandleOptionsWithFilter(int maxOptionsToRetrieve) {
        // The second parameter is the LIKE pattern matched against SEARCH_TEXT.
        return "SELECT TOP(" + maxOptionsToRetrieve + ") PERSON_HANDLE_ID, DISPLAY_NAME, EMAIL_LOCALPART, EMAIL_DOMAIN FROM PERSON_HANDLE WHERE REPOSITORY_ID = ? AND SEARCH_TEXT LIKE ?";
    }

}

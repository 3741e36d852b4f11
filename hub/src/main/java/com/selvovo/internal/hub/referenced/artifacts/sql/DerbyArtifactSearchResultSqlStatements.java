/*
 * Derby flavor, picked by the derby matcher, ends the newest-row query with FETCH FIRST ROW ONLY
 * in place of LIMIT; every other statement is inherited unchanged.
 */
package com.selvovo.internal.hub.referenced.artifacts.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

class DerbyArtifactSearchResultSqlStatements extends DefaultArtifactSearchResultSqlStatements {

    DerbyArtifactSearchResultSqlStatements() {
        super(DataSourceMatchers.derby());
    }

    @Override
    public String selectLastDetected() {
        return String.format("SELECT " + SEARCH_RESULT_FIELDS + " FROM %s WHERE " + SEARCH_SCOPE_EQUALS + " ORDER BY DETECTED DESC FETCH FIRST ROW ONLY",
                TABLE_NAME);
    }
}

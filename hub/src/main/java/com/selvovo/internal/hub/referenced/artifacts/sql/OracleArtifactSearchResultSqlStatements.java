package com.selvovo.internal.hub.referenced.artifacts.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

/**
 * Oracle limits the rows with ROWNUM over an ordered subquery in place of LIMIT.
 */
class OracleArtifactSearchResultSqlStatements extends DefaultArtifactSearchResultSqlStatements {

    OracleArtifactSearchResultSqlStatements() {
        super(DataSourceMatchers.oracle());
    }

    @Override
    public String selectLastDetected() {
        // ROWNUM is applied before ORDER BY, so the ordering must happen in a subquery
        return String.format("SELECT * FROM (SELECT " + SEARCH_RESULT_FIELDS + " FROM %s WHERE " + SEARCH_SCOPE_EQUALS + " ORDER BY DETECTED DESC) WHERE ROWNUM <= 1",
                TABLE_NAME);
    }
}

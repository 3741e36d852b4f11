/*
 * Provides SQL Server forms of the error filter selects, adding a NOLOCK hint to both
 * ARTIFACT_REFERENCE joins so they read without shared locks. Every query returns the filter id,
 * the integration, both artifact handles, the error message and the search text.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

class SqlServerSqlArtifactEventErrorFilterStorageStatements extends
        DefaultSqlArtifactEventErrorFilterStorageStatements {
    private static final String WITH_NOLOCK = " WITH (NOLOCK)";
    /**
     * The LEFT JOIN on C keeps filters without an associated reference, leaving C's handle null.
     */
    private static final String SELECT = "SELECT A.ID, B.INTEGRATION_ID, B.ARTIFACT_HANDLE, C.ARTIFACT_HANDLE, "
            + "A.ERROR_MESSAGE, A.SEARCH_TEXT FROM ARTIFACT_EVENT_ERROR_FILTER A INNER JOIN ARTIFACT_REFERENCE B"
            + WITH_NOLOCK + " ON A.ARTIFACT_REFERENCE_ID = B.ID LEFT JOIN ARTIFACT_REFERENCE C" + WITH_NOLOCK
            + " ON A.ASSOC_ARTIFACT_REFERENCE_ID = C.ID";
    private static final String SELECT_WHERE_ID = SELECT + " WHERE A.ID = ?";
    /**
     * Takes four parameters as two alternative hash pairs; each pair matches the filter's main
     * hash and either its associated hash or a null one.
     */
    private static final String SELECT_BY_HASHES = SELECT
            + " WHERE (A.FILTER_HASH = ? AND (A.FILTER_HASH_ASSOC = ? OR A.FILTER_HASH_ASSOC IS NULL))"
            + " OR (A.FILTER_HASH = ? AND (A.FILTER_HASH_ASSOC = ? OR A.FILTER_HASH_ASSOC IS NULL))";
    /**
     * Matches the handle key on either reference, but only within the primary reference's
     * integration.
     */
    private static final String SELECT_BY_INTEGRATION_AND_HANDLE =
            SELECT + " WHERE (B.ARTIFACT_HANDLE_KEY = ? OR C.ARTIFACT_HANDLE_KEY = ?) AND B.INTEGRATION_ID = ?";

    SqlServerSqlArtifactEventErrorFilterStorageStatements() {
        super(DataSourceMatchers.sqlServer());
    }

    @Override
    public String select() {
        return SELECT;
    }

    @Override
    public String selectByHashes() {
        return SELECT_BY_HASHES;
    }

    @Override
    public String selectByIntegrationIdAndHandle() {
        return SELECT_BY_INTEGRATION_AND_HANDLE;
    }

    @Override
    public String selectById() {
        return SELECT_WHERE_ID;
    }

}

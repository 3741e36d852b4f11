/*
 * Shared Oracle and Derby SQL that compares the reference id with "=" against the
 * ARTIFACT_REFERENCE subselect instead of IN.
 */
package com.selvovo.internal.services.sql.artifact.tracking;

import com.selvovo.hub.sql.datasource.DataSourceMatcher;

public abstract class OracleAndDerbyArtifactTrackingStatements extends DefaultSqlArtifactTrackingStatements {

    protected OracleAndDerbyArtifactTrackingStatements(DataSourceMatcher matcher) {
        super(matcher);
    }

    /**
     * Matches the artifact reference with "=" on a single-row subselect.
     */
    @Override
    public String update() {
        return "UPDATE "
                + TABLE_NAME
                + " A SET TRACKED_TIME = ?, COLLECTION_ID = ? WHERE A.ARTIFACT_REFERENCE_ID = (SELECT B.ID FROM ARTIFACT_REFERENCE B WHERE B.INTEGRATION_ID = ? AND B.ARTIFACT_HANDLE_KEY = ?)";
    }

    /**
     * Used by Derby and Oracle
     */
    @Override
    public String delete() {
        // With "=", the subselect must yield at most one row. No row makes the comparison unknown,
        // so nothing is deleted, and more than one row is an SQL error.
        return "DELETE FROM "
                + TABLE_NAME
                + " A WHERE A.ARTIFACT_REFERENCE_ID = (SELECT B.ID FROM ARTIFACT_REFERENCE B WHERE B.INTEGRATION_ID = ? AND B.ARTIFACT_HANDLE_KEY = ?)";
    }

}

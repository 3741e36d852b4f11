/*
 * Adapts the tracking statements to SQL Server: the update uses an UPDATE ... FROM form with a
 * subquery on the reference table, keeping the four-parameter order, and the delete table
 * parameter is the bare alias.
 */
package com.selvovo.internal.services.sql.artifact.tracking;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

public class SqlServerArtifactTrackingStatements extends DefaultSqlArtifactTrackingStatements {

    public SqlServerArtifactTrackingStatements() {
        super(DataSourceMatchers.sqlServer());
    }

    @Override
    public String update() {
        return "UPDATE A SET A.TRACKED_TIME = ?, A.COLLECTION_ID = ? FROM ARTIFACT_TRACKING A "
                + "WHERE A.ARTIFACT_REFERENCE_ID IN (SELECT B.ID FROM ARTIFACT_REFERENCE B WHERE B.INTEGRATION_ID = ? AND B.ARTIFACT_HANDLE_KEY = ?)";
    }

    @Override
    protected String deleteTableParameter(final String tableAlias) {
        return tableAlias;
    }
}

/*
 * MySQL variant of the tracking statements: the update filters on the reference id directly, and
 * the delete names the alias after DELETE.
 */
package com.selvovo.internal.services.sql.artifact.tracking;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

public class MySqlArtifactTrackingStatements extends DefaultSqlArtifactTrackingStatements {
    MySqlArtifactTrackingStatements() {
        super(DataSourceMatchers.mysql());
    }

    /**
     * Takes three parameters instead of four: tracked time, collection id and artifact reference
     * id.
     */
    @Override
    public String update() {
        return "UPDATE "
                + TABLE_NAME
                + " SET TRACKED_TIME = ?, COLLECTION_ID = ? WHERE ARTIFACT_REFERENCE_ID = ?";
    }

    @Override
    protected String deleteTableParameter(String tableAlias) {
        return tableAlias;
    }

    @Override
    public boolean isMySql() {
        return true;
    }
}

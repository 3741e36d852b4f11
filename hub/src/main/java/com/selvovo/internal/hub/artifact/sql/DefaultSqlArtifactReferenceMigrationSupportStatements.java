/*
 * Supplies the paged UPDATE statements that flag ARTIFACT_REFERENCE rows of one integration as
 * migrating and that clear the flag afterwards; the single bind parameter is the integration id.
 */
package com.selvovo.internal.hub.artifact.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatcher;
import com.selvovo.hub.sql.statement.DefaultSqlStatements;

import javax.inject.Inject;

public class DefaultSqlArtifactReferenceMigrationSupportStatements extends DefaultSqlStatements
        implements SqlArtifactReferenceMigrationSupportStatements {
    DefaultSqlArtifactReferenceMigrationSupportStatements(DataSourceMatcher matcher) {
        super(matcher);
    }

    @Inject
    DefaultSqlArtifactReferenceMigrationSupportStatements() {
    }

    @Override
    public String prepare(int pageSize) {
        return "UPDATE ARTIFACT_REFERENCE SET MIGRATING = 1 WHERE ID IN (" + selectIds(pageSize, 0) + ")";
    }

    @Override
    public String cleanup(int pageSize) {
        return "UPDATE ARTIFACT_REFERENCE SET MIGRATING = 0 WHERE ID IN (" + selectIds(pageSize, 1) + ")";
    }

    /**
     * Picks at most pageSize ids with the given MIGRATING value; for example, pageSize 500 and
     * value 0 give "... MIGRATING = 0 FETCH NEXT 500 ROWS ONLY".
     */
    private String selectIds(int pageSize, int migratingValue) {
        return "SELECT ID FROM ARTIFACT_REFERENCE WHERE INTEGRATION_ID = ? AND MIGRATING = " + migratingValue
                + " FETCH NEXT " + pageSize + " ROWS ONLY";
    }

}

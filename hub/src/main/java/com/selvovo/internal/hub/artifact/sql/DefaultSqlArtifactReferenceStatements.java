/*
 * Supplies the SQL text for counting, reading, inserting, updating and deleting ARTIFACT_REFERENCE
 * rows, exposed through both the migrator and the reference statement interfaces. The statements
 * use positional parameters, so callers must bind values in the column order that each string
 * lists.
 */
package com.selvovo.internal.hub.artifact.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatcher;
import com.selvovo.hub.sql.migration.SqlStorageServiceMigratorStatements;
import com.selvovo.hub.sql.statement.DefaultSqlStatements;

import javax.inject.Inject;

public class DefaultSqlArtifactReferenceStatements extends DefaultSqlStatements
        implements SqlStorageServiceMigratorStatements, SqlArtifactReferenceStatements {

    /**
     * This column order fixes the bind order for insert, which has exactly one placeholder per
     * column.
     */
    final static String ALL_COLUMNS = "ID, INTEGRATION_ID, ARTIFACT_HANDLE_KEY, ARTIFACT_HANDLE, "
            + "MIGRATING, ARTIFACT_NOT_FOUND";

    @Inject
    DefaultSqlArtifactReferenceStatements() {
    }

    public DefaultSqlArtifactReferenceStatements(DataSourceMatcher matcher) {
        super(matcher);
    }

    @Override
    public String count() {
        return "SELECT COUNT(*) FROM ARTIFACT_REFERENCE";
    }

    @Override
    public String select() {
        return "SELECT " + ALL_COLUMNS + " FROM ARTIFACT_REFERENCE";
    }

    @Override
    public String selectById() {
        return select() + " WHERE ID = ?";
    }

    @Override
    public String selectIdByIntegrationAndHandleKey() {
        return "SELECT ID FROM ARTIFACT_REFERENCE WHERE INTEGRATION_ID = ? AND ARTIFACT_HANDLE_KEY = ?";
    }

    @Override
    public String selectIdByHandleKey() {
        return "SELECT ID FROM ARTIFACT_REFERENCE WHERE ARTIFACT_HANDLE_KEY = ?";
    }

    @Override
    public String selectIntegrationIds() {
        return "SELECT DISTINCT INTEGRATION_ID FROM ARTIFACT_REFERENCE";
    }

    @Override
    public String update() {
        // Binds the five data columns first and the row ID last, unlike insert, where ID comes
        // first.
        return "UPDATE ARTIFACT_REFERENCE SET INTEGRATION_ID = ?, ARTIFACT_HANDLE_KEY = ?, "
                + "ARTIFACT_HANDLE = ?, MIGRATING = ?, ARTIFACT_NOT_FOUND = ? WHERE ID = ?";
    }

    @Override
    public String insert() {
        return "INSERT INTO ARTIFACT_REFERENCE (" + ALL_COLUMNS + ") VALUES (?,?,?,?,?,?)";
    }

    @Override
    public String remove() {
        return "DELETE FROM ARTIFACT_REFERENCE";
    }

    @Override
    public String removeByIntegrationId(int maxNumRows) {
        // Deletes at most maxNumRows rows of one integration per call; for example, 1000 gives
        // FETCH FIRST 1000 ROWS ONLY, so removing a large integration takes repeated calls.
        return "DELETE FROM ARTIFACT_REFERENCE WHERE ID IN (SELECT ID FROM ARTIFACT_REFERENCE"
                + " WHERE INTEGRATION_ID = ? FETCH FIRST " + maxNumRows + " ROWS ONLY)";
    }

}

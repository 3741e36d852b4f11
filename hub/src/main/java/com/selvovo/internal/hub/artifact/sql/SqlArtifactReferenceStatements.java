package com.selvovo.internal.hub.artifact.sql;

import com.selvovo.hub.sql.statement.SqlStatements;

/**
 * Statement providers for {@link SqlArtifactReferenceStorageService}.
 */
public interface SqlArtifactReferenceStatements extends SqlStatements {
    /**
     * The statement to count the number of records.
     * @return the sql statement
     */
    String count();

    /**
     * The statement to select all records.
     * @return the sql statement
     */
    String select();

    /**
     * The statement to select a record by its ID.
     * @return the sql statement
     */
    String selectById();

    /**
     * The statement to select the internal artifact ID by integration and handle key.
     * @return the sql statement
     */
    String selectIdByIntegrationAndHandleKey();

    /**
     * The statement to select the internal artifact ID by the artifact handle key.
     * @return the sql statement
     */
    String selectIdByHandleKey();

    /**
     * The statement to select the distinct integration IDs.
     * @return the sql statement
     */
    String selectIntegrationIds();

    /**
     * The statement to update an artifact reference.
     * @return the sql statement
     */
    String update();

    /**
     * The statement to insert an artifact reference.
     * @return the sql statement
     */
    String insert();

    /**
     * The statement to remove artifact references by integration ID.
     * @param maxNumRows the maximum number of rows to remove
     * @return the sql statement
     */
    String removeByIntegrationId(int maxNumRows);

    /**
     * The statement to remove an artifact reference.
     * @return the sql statement
     */
    String remove();
}

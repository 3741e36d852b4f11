package com.selvovo.internal.services.sql.artifact.handlewithsummary;

import com.selvovo.hub.sql.statement.SqlStatements;

import java.util.List;

public interface SqlArtifactHandleWithSummaryStorageStatements extends SqlStatements {
    /**
     * Both the statement classes and the Liquibase changelog refer to this table.
     */
    public static final String TABLE_NAME = "ARTIFACT_HANDLE_WITH_SUMMARY";

    /**
     * Statement that inserts the data for an {@link ArtifactHandleWithSummary}. Takes in the artifact reference id,
     * the formatted id, the summary, the location and the repository id.
     * 
     * @return the statement
     */
    public String insert();

    /**
     * Statement that selects the data for an {@link ArtifactHandleWithSummary}. Takes in the artifact handle key.
     * 
     * @return the statement
     */
    public String select();

    /**
     * Statement to delete the data for an {@link ArtifactHandleWithSummary}. Takes 0-n keys as specified by the keys
     * param.
     * 
     * @param keys keys to delete
     * @return the statement
     */
    public String delete(List<?> keys);

    /**
     * Statement to update the data for an {@link ArtifactHandleWithSummary}.
     * 
     * @return the statement
     */
    public String update();

    /**
     * Statement to delete the data for an {@link ArtifactHandleWithSummary}. Takes in the repository id.
     * 
     * @return the statement
     */

    public String deleteByRepository();
}

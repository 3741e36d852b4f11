/*
 * Holds the SQL for the event rewrite service: a select over every event with both payload
 * columns, ordered by integration then id, plus an update and a delete keyed by ID and
 * INTEGRATION_ID.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.selvovo.hub.sql.statement.DefaultSqlStatements;

import org.springframework.stereotype.Component;

@Component
public class SqlSerializedArtifactEventStorageStatements extends DefaultSqlStatements {

    public String select() {
        return "SELECT ID, INTEGRATION_ID, SMALL_ARTIFACT_EVENT, LARGE_ARTIFACT_EVENT FROM ARTIFACT_EVENT "
                + "ORDER BY INTEGRATION_ID, ID";
    }

    public String update() {
        return "UPDATE ARTIFACT_EVENT SET SMALL_ARTIFACT_EVENT = ?, LARGE_ARTIFACT_EVENT = ? WHERE ID = ? AND INTEGRATION_ID = ?";
    }

    public String delete() {
        return "DELETE FROM ARTIFACT_EVENT WHERE ID = ? AND INTEGRATION_ID = ?";
    }

}

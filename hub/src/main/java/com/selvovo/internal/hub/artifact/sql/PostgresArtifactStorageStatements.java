/*
 * Supplies artifact storage SQL for Postgres data sources, replacing the inherited upsert with a
 * single insert that falls back to an update when the reference ID already exists.
 */
package com.selvovo.internal.hub.artifact.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

import java.util.Optional;

public class PostgresArtifactStorageStatements extends DefaultSqlArtifactStorageStatements {

    public PostgresArtifactStorageStatements() {
        super(DataSourceMatchers.postgres());
    }

    @Override
    public Optional<String> upsert() {
        // The statement has nine placeholders: five for the inserted row and then four for the
        // update, so the four artifact values must be bound a second time in the same order.
        return Optional.of("INSERT INTO ARTIFACT_STATE "
                + "(ARTIFACT_REFERENCE_ID, SMALL_ARTIFACT, LARGE_ARTIFACT, SMALL_LOGICAL_ARTIFACT, LARGE_LOGICAL_ARTIFACT) "
                + "VALUES (?, ?, ?, ?, ?) "
                + "ON CONFLICT (ARTIFACT_REFERENCE_ID) "
                + "DO UPDATE SET "
                + "SMALL_ARTIFACT = ?, "
                + "LARGE_ARTIFACT = ?, "
                + "SMALL_LOGICAL_ARTIFACT = ?, "
                + "LARGE_LOGICAL_ARTIFACT = ?");
    }
}

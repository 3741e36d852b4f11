/*
 * Declares the dialect-specific SQL for the ARTIFACT_REVISION table; an empty upsert makes the
 * service use insert followed by update.
 */
package com.selvovo.internal.services.sql.artifactrevision;

import com.selvovo.hub.sql.statement.SqlStatements;

import java.util.Optional;

public interface SqlArtifactRevisionStorageStatements extends SqlStatements {

    String TABLE_NAME = "ARTIFACT_REVISION";

    String select();

    String update();

    String insert();

    Optional<String> upsert();

}

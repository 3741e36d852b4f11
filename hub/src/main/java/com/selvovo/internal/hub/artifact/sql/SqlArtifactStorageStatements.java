/*
 * SQL text providers for the ARTIFACT_STATE table; list builds a paged query from an offset and
 * page size, and upsert may be empty when a database supplies none.
 */
package com.selvovo.internal.hub.artifact.sql;

import com.selvovo.hub.sql.statement.SqlStatements;

import java.util.Optional;

public interface SqlArtifactStorageStatements extends SqlStatements {

	public static final String TABLE_NAME = "ARTIFACT_STATE";

	String selectLogicalArtifact();

	String selectArtifact();

	String update();

	String insert();

	Optional<String> upsert();

	String delete();

	String list(int offset, int pageSize);

	String countArtifacts();

	public String selectArtifactProcessFlags();

	public String updateArtifactProcessFlags();
}

/*
 * SQL text for the ARTIFACT_SUMMARY_CACHE table, whose placeholders the summary cache service
 * binds by position.
 */
package com.selvovo.internal.hub.artifact.sql;

import com.selvovo.hub.sql.statement.SqlStatements;

public interface SqlArtifactSummaryCacheStorageStatements extends SqlStatements {

	public static final String TABLE_NAME = "ARTIFACT_SUMMARY_CACHE";

	String select();

	String selectById();

	String update();

	String insert();

	String delete();

}

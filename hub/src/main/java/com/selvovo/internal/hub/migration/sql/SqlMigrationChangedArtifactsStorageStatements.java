/*
 * Declares the SQL text the changed-artifacts storage service runs, one method per query.
 */
package com.selvovo.internal.hub.migration.sql;

import com.selvovo.hub.sql.statement.SqlStatements;

interface SqlMigrationChangedArtifactsStorageStatements extends SqlStatements {

	public static final String TABLE_NAME = "MIGRATION_CHANGED_ARTIFACTS";

	String selectReferenceIdWhereReferenceId();

	String selectAll();

	String count();

	/**
	 * The paging values go into the returned SQL string itself rather than being bound as
	 * parameters.
	 */
	String list(int start, int length);

	String insert();

	String delete();

}

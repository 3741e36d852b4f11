/*
 * Declares the SQL text behind each error-filter storage operation; every method returns one
 * statement string, and TABLE_NAME names the table those statements use.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.selvovo.hub.sql.statement.SqlStatements;

public interface SqlArtifactEventErrorFilterStorageStatements extends SqlStatements {

	public static final String TABLE_NAME = "ARTIFACT_EVENT_ERROR_FILTER";

	public String insert();

	public String select();

	public String selectByIntegrationIdAndHandle();

	public String updateAssociatedReference();

	public String selectByHashes();

	public String delete();

	public String selectById();

	/**
	 * These three statements serve the reference-removal sequence in the storage service.
	 */
	String removeAssociatedReference();

	String deleteWhereEntryHasOneReference();

	String updateEntriesWithTwoReferencesToRemoveMainReference();
}

/*
 * Builds the SQL text for the configuration transfer delta table that the storage service uses for
 * inserts, lookups and deletes.
 */
package com.selvovo.internal.hub.configuration.transfer.sql;

import com.selvovo.hub.sql.statement.DefaultSqlStatements;

import org.springframework.stereotype.Component;

@Component
class SqlConfigurationTransferDeltaStorageStatements extends DefaultSqlStatements {

	private static final String TABLE_NAME = "CONFIGURATION_TRANSFER_DELTA";
	/**
	 * The select list leaves out UPLOAD_ID; its column order sets the positions that createEntry
	 * reads by index.
	 */
	private static final String SELECT_COLUMNS_FROM_TABLE = "SELECT ID, UPDATED, USERNAME, SMALL_CONFIGURATION_DELTA, LARGE_CONFIGURATION_DELTA, SMALL_ELEMENT_MAP, LARGE_ELEMENT_MAP FROM "
			+ TABLE_NAME;

	String insert() {
		return "INSERT INTO "
				+ TABLE_NAME
				+ " (ID, UPLOAD_ID, UPDATED, USERNAME, SMALL_CONFIGURATION_DELTA, LARGE_CONFIGURATION_DELTA, SMALL_ELEMENT_MAP, LARGE_ELEMENT_MAP) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
	}

	String selectById() {
		return SELECT_COLUMNS_FROM_TABLE + " WHERE ID = ? AND UPLOAD_ID = ?";
	}

	String selectByUploadId() {
		// Ascending UPDATED order means visitors see entries oldest first.
		return SELECT_COLUMNS_FROM_TABLE + " WHERE UPLOAD_ID = ? ORDER BY UPDATED ASC";
	}

	String deleteByUploadId() {
		return "DELETE FROM " + TABLE_NAME + " WHERE UPLOAD_ID = ?";
	}
}

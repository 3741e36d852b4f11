/*
 * Runs as a Liquibase custom change that copies the old boolean IS_FROM_CHANGE_DETECTION flag into
 * CHANGE_DETECTION_IDENTIFIER. Rows flagged 1 get one fixed identifier and rows flagged 0 get
 * another. Each update touches a disjoint set of rows, so their order does not matter. Rows whose
 * flag is neither 0 nor 1, such as NULL, keep their current identifier.
 */
package com.selvovo.internal.services.sql.artifactrevision;

import com.selvovo.hub.sql.liquibase.CustomTaskChangeSupport;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import liquibase.exception.CustomChangeException;

import org.springframework.stereotype.Component;

@Component
public class SqlArtifactRevisionMigrateIsFromChangeDetectionColumn extends CustomTaskChangeSupport {

	/**
	 * Returned as the Liquibase checksum; changing it makes Liquibase treat the change as
	 * modified.
	 */
	private static final String CHECKSUM = "e6022c2f-a5bf-4177-9fe3-4ce3fa03db60";

	/**
	 * Package-visible so other code in this package can recognize rows carrying it.
	 */
	static final String INITIAL_CHANGE_DETECTION_UUID = "6e69c0f1-3fea-4060-ae86-9f65c89985ec";

	private static final String UPDATE_REVISIONS_FROM_CHANGE_DETECTION =
			"UPDATE ARTIFACT_REVISION SET CHANGE_DETECTION_IDENTIFIER = '" + INITIAL_CHANGE_DETECTION_UUID
					+ "' WHERE IS_FROM_CHANGE_DETECTION = 1";
	private static final String UPDATE_REVISIONS_NOT_FROM_CHANGE_DETECTION =
			"UPDATE ARTIFACT_REVISION SET CHANGE_DETECTION_IDENTIFIER = '09aaea53-66ed-459c-b344-b2a3f3333ffe' "
					+ "WHERE IS_FROM_CHANGE_DETECTION = 0";

	@Override
	public String getConfirmationMessage() {
		return " migrated data from IS_FROM_CHANGE_DETECTION column to CHANGE_DETECTION_IDENTIFIER column for "
				+ "ARTIFACT_REVISION table";
	}

	@Override
	public String liquibaseChecksumString() {
		return CHECKSUM;
	}

	@Override
	protected void executeCustomChange(final Connection connection) throws CustomChangeException {
		// The Boolean is true only when exactly one row changed. It is discarded, so updating many
		// rows or none is still accepted.
		new SqlPreparedStatement<Boolean>(connection, UPDATE_REVISIONS_FROM_CHANGE_DETECTION) {

			@Override
			protected Boolean perform(final PreparedStatement statement) throws SQLException {
				return statement.executeUpdate() == 1;
			}
		}.perform();
		new SqlPreparedStatement<Boolean>(connection, UPDATE_REVISIONS_NOT_FROM_CHANGE_DETECTION) {

			@Override
			protected Boolean perform(final PreparedStatement statement) throws SQLException {
				return statement.executeUpdate() == 1;
			}
		}.perform();
	}
}

/*
 * Assigns a fresh random UUID to the ID column of each existing PERSON_OBSERVATION row, as a
 * custom database migration step. executeCustomChange selects all rows, and for each row
 * addPrimaryKey runs an UPDATE on the same connection. That UPDATE finds the row by matching all
 * eleven selected column values, so it needs no key. Each update runs while the select's result
 * set is still being iterated, and its values are read straight from the current result-set row.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.selvovo.hub.sql.liquibase.CustomTaskChangeSupport;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlResultSetSupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import org.springframework.stereotype.Component;

/**
 * A {@link CustomTaskChangeSupport} class that will populate the primary key (ID) column of the
 * PERSON_OBSERVATION table.
 */
@Component
public class SqlPersonObservationAddPrimaryKeyMigration extends CustomTaskChangeSupport {

	/**
	 * Fixed value handed back by liquibaseChecksumString as the checksum this migration step
	 * reports.
	 */
	private static final String CHECKSUM = "01e3e856-886c-4e28-b79b-c7aa3f00b835";

	private static final String SELECT_ALL_FROM_PERSON_OBSERVATION = "SELECT PERSON_HANDLE_ID, INTEGRATION_SCENARIO_NAME, COLLECTION_PROJECT_LABEL, OBSERVATION_DATE, REPOSITORY_LABEL, REPOSITORY_FIELDS, MODEL_FIELDS, COUNT, CONNECTOR_LABEL, INTEGRATION_ID, REPOSITORY_ID FROM PERSON_OBSERVATION";
	/**
	 * Each nullable column is compared as "col = ? OR (col IS NULL AND ? IS NULL)" because plain
	 * "=" is never true for NULL, so every such value is bound twice at consecutive parameters.
	 * PERSON_HANDLE_ID and OBSERVATION_DATE use plain equality. Rows equal in all these columns
	 * are matched together by a single update.
	 */
	private static final String UPDATE_PERSON_OBSERVATION = "UPDATE PERSON_OBSERVATION SET ID = ? WHERE PERSON_HANDLE_ID = ? AND (INTEGRATION_SCENARIO_NAME = ? OR (INTEGRATION_SCENARIO_NAME IS NULL AND ? IS NULL)) AND (COLLECTION_PROJECT_LABEL = ? OR (COLLECTION_PROJECT_LABEL IS NULL AND ? IS NULL)) AND OBSERVATION_DATE = ? AND (REPOSITORY_LABEL = ? OR (REPOSITORY_LABEL IS NULL AND ? IS NULL)) AND (REPOSITORY_FIELDS = ? OR (REPOSITORY_FIELDS IS NULL AND ? IS NULL)) AND (MODEL_FIELDS = ? OR (MODEL_FIELDS IS NULL AND ? IS NULL)) AND (COUNT = ? OR (COUNT IS NULL AND ? IS NULL)) AND"
			+ "(CONNECTOR_LABEL = ? OR (CONNECTOR_LABEL IS NULL AND ? IS NULL)) AND (INTEGRATION_ID = ? OR (INTEGRATION_ID IS NULL AND ? IS NULL)) AND (REPOSITORY_ID = ? OR (REPOSITORY_ID IS NULL AND ? IS NULL))";

	@Override
	public String getConfirmationMessage() {
		return " added a primary key ID column to the PERSON_OBSERVATION table";
	}

	@Override
	public String liquibaseChecksumString() {
		return CHECKSUM;
	}

	@Override
	protected void executeCustomChange(Connection connection) {

		new SqlPreparedStatement<Boolean>(connection, SELECT_ALL_FROM_PERSON_OBSERVATION) {
			@Override
			protected Boolean perform(PreparedStatement statement) {
				SqlResultSetSupport.iterate(statement::executeQuery, (resultSet -> addPrimaryKey(connection, resultSet)));
				return true;
			}
		}.perform();
	}

	private void addPrimaryKey(Connection connection, ResultSet resultSet) {

		new SqlPreparedStatement<Boolean>(connection, UPDATE_PERSON_OBSERVATION) {
			@Override
			protected Boolean perform(PreparedStatement statement) throws SQLException {

				// A new UUID is made per row. Parameters 2 to 21 follow the WHERE clause order;
				// for example, select column 2 fills parameters 3 and 4.
				String uniqueId = UUID.randomUUID().toString();
				statement.setString(1, uniqueId);
				statement.setString(2, resultSet.getString(1));
				statement.setString(3, resultSet.getString(2));
				statement.setString(4, resultSet.getString(2));
				statement.setString(5, resultSet.getString(3));
				statement.setString(6, resultSet.getString(3));
				statement.setLong(7, resultSet.getLong(4));
				statement.setString(8, resultSet.getString(5));
				statement.setString(9, resultSet.getString(5));
				statement.setString(10, resultSet.getString(6));
				statement.setString(11, resultSet.getString(6));
				statement.setString(12, resultSet.getString(7));
				statement.setString(13, resultSet.getString(7));
				// getInt returns 0 for a SQL NULL, so wasNull decides whether to bind NULL or the
				// number. Binding 0 would not match a row whose COUNT is NULL.
				int count = resultSet.getInt(8);
				if (resultSet.wasNull()) {
					statement.setNull(14, java.sql.Types.INTEGER);
					statement.setNull(15, java.sql.Types.INTEGER);
				} else {
					statement.setInt(14, count);
					statement.setInt(15, count);
				}
				statement.setString(16, resultSet.getString(9));
				statement.setString(17, resultSet.getString(9));
				statement.setString(18, resultSet.getString(10));
				statement.setString(19, resultSet.getString(10));
				statement.setString(20, resultSet.getString(11));
				statement.setString(21, resultSet.getString(11));
				statement.executeUpdate();
				return true;
			}
		}.perform();
	}

}

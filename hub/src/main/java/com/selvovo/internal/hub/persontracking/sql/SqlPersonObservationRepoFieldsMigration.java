/*
 * Fills PERSON_OBSERVATION_REPO_FIELDS from the comma-separated REPOSITORY_FIELDS column as a
 * custom migration step. Each PERSON_OBSERVATION row is selected, its field list is split, and one
 * row is inserted per distinct field, keyed by the observation's ID. The inserts run on the same
 * connection while the select's result set is still being iterated.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.selvovo.hub.sql.liquibase.CustomTaskChangeSupport;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlResultSetSupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * A {@link CustomTaskChangeSupport} class that will populate the PERSON_OBSERVATION_REPO_FIELDS table from the
 * PERSON_OBSERVATION.REPOSITORY_FIELDS column.
 */
@Component
public class SqlPersonObservationRepoFieldsMigration extends CustomTaskChangeSupport {
	/**
	 * Fixed value returned by liquibaseChecksumString as this step's checksum.
	 */
	private static final String CHECKSUM = "b20318dc-ac05-43a6-912d-e0a13472e2ad";

	private static final String SELECT_ALL_FROM_PERSON_OBSERVATION = "SELECT ID, REPOSITORY_FIELDS FROM PERSON_OBSERVATION";

	private static final String INSERT_INTO_PERSON_OBS_REPO_FIELDS = "INSERT INTO PERSON_OBSERVATION_REPO_FIELDS (PERSON_OBSERVATION_ID, REPOSITORY_FIELD) VALUES (?, ?)";

	private static final String FIELD_SEPARATOR = ",";

	@Override
	public String getConfirmationMessage() {
		return " populated the PERSON_OBSERVATION_REPO_FIELDS table";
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
				SqlResultSetSupport.iterate(statement::executeQuery, resultSet -> {
					String id = resultSet.getString(1);
					String unsplitFields = resultSet.getString(2);
					// A NULL column inserts nothing. Splitting drops empty pieces and the set
					// removes repeats; for example, "a,,b,a" gives inserts for a and b only.
					if (unsplitFields != null) {
						Set<String> fields = Arrays.stream(unsplitFields.split(FIELD_SEPARATOR))
								.filter(f -> !f.isEmpty()).collect(Collectors.toSet());

						for (String field : fields) {
							insertIntoPersonObservationRepoFields(connection, id, field);
						}
					}
				});
				return true;
			}
		}.perform();
	}

	/**
	 * One INSERT statement is executed per field, and each field is inserted as it is, without
	 * length truncation.
	 */
	private void insertIntoPersonObservationRepoFields(Connection connection, String id, String repositoryField) {
		new SqlPreparedStatement<Boolean>(connection, INSERT_INTO_PERSON_OBS_REPO_FIELDS) {
			@Override
			protected Boolean perform(PreparedStatement statement) throws SQLException {
				statement.setString(1, id);
				statement.setString(2, repositoryField);
				statement.executeUpdate();
				return true;
			}
		}.perform();
	}
}

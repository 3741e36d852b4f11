/*
 * Keeps the repository fields of a person observation as one row per field in
 * PERSON_OBSERVATION_REPO_FIELDS, using SQL from SqlPersonObservationRepoFieldsStoreStatements.
 * Callers pass the connection and the observation ID. insert splits a comma-separated field string
 * into distinct non-empty names, and update replaces the stored set by deleting and then inserting
 * inside one transaction.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.selvovo.hub.sql.SqlStringLengthService;
import com.selvovo.hub.sql.statement.MultiValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.hub.transaction.TransactionalExecutor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class SqlPersonObservationRepoFieldsStore {

	private final static String REPO_FIELDS_DELIMITER = ",";
	/**
	 * Length each field name is cut to, through SqlStringLengthService, before it is inserted.
	 */
	private static final int REPO_FIELDS_COLUMN_SIZE = 256;

	private final SqlPersonObservationRepoFieldsStoreStatements statements;
	private final SqlStringLengthService stringLengthService;
	private final TransactionalExecutor transactionalExecutor;

	@Inject
	public SqlPersonObservationRepoFieldsStore(SqlPersonObservationRepoFieldsStoreStatements statements,
			SqlStringLengthService stringLengthService,
			TransactionalExecutor transactionalExecutor) {
		this.statements = statements;
		this.stringLengthService = stringLengthService;
		this.transactionalExecutor = transactionalExecutor;
	}

	public Set<String> retrieve(Connection connection, String id) {
		// Rows are collected into a HashSet, so the result has no order.
		return new HashSet<>(new MultiValueSqlPreparedStatement<String>(connection, statements.retrieve()) {

			protected void bindParameters(PreparedStatement statement) throws SQLException {
				statement.setString(1, id);
			}

			@Override
			protected String createValue(ResultSet resultSet) throws SQLException {
				return resultSet.getString(1);
			}
		}.perform());
	}

	public void insert(Connection connection, String id, String repositoryFields) {
		new SqlPreparedStatement<Boolean>(connection, statements.insert()) {

			@Override
			protected Boolean perform(PreparedStatement statement) throws SQLException {
				// Parameter 1 is bound once and stays set for every batched row, since only
				// parameter 2 changes between addBatch calls. repositoryFields must not be null,
				// because it is split directly.
				statement.setString(1, id);

				Set<String> splitRepositoryFields = splitRepositoryFields(repositoryFields);

				for (String repositoryField : splitRepositoryFields) {
					statement.setString(2, truncate(repositoryField));
					statement.addBatch();
				}
				statement.executeBatch();
				return true;
			}
		}.perform();
	}

	public void update(Connection connection, String id, String repositoryFields) {
		// Delete and insert share one transaction; for example, a stored set {x, y} updated with
		// "y,z" ends as {y, z}.
		transactionalExecutor.invokeInTransaction(() -> {
			new SqlPreparedStatement<Boolean>(connection, statements.delete()) {

				@Override
				protected Boolean perform(PreparedStatement statement) throws SQLException {
					statement.setString(1, id);
					statement.executeUpdate();
					return true;
				}
			}.perform();

			insert(connection, id, repositoryFields);
			return true;
		});
	}

	private Set<String> splitRepositoryFields(String repositoryFields) {
		// For example, "a,,b,a" gives {a, b}, and an empty string gives an empty set.
		return Arrays.stream(repositoryFields.split(REPO_FIELDS_DELIMITER))
				.filter(f -> !f.isEmpty())
				.collect(Collectors.toSet());
	}

	private String truncate(String value) {
		return stringLengthService.truncate(value, REPO_FIELDS_COLUMN_SIZE);
	}

}

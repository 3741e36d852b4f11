/*
 * Stores, lists, removes and truncates application errors in the APPLICATION_ERROR table. Each
 * public method checks its input, then hands the SQL executor a lambda under its own metric name.
 * The lambda receives a Connection and calls a private helper that runs one prepared statement.
 * SQL text comes from the dialect-specific statements bean. Error bodies are serialized into two
 * columns through the dual-column storage, so inserts and reads must use the same column pair.
 */
package com.selvovo.internal.hub.error.sql;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorStorageService;
import com.selvovo.hub.exceptions.DuplicateEntityException;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.serialization.ApplicationErrorSerializer;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.statement.DualColumnStringStorage;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlResultSetSupport;
import com.selvovo.metrics.MetricsName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class SqlApplicationErrorStorageService implements ApplicationErrorStorageService {

	/**
	 * Maximum IDs per DELETE ... IN statement when removing a set. For example, 1203 errors run as
	 * batches of 500, 500 and 203.
	 */
	private static final int BATCH_SIZE = 500;
	private static final MetricsName BASE_METRICS_NAME = MetricsName.name(SqlApplicationErrorStorageService.class);
	private static final MetricsName METRICS_NAME_CREATE = MetricsName.name(BASE_METRICS_NAME, "create");
	private static final MetricsName METRICS_NAME_REMOVE = MetricsName.name(BASE_METRICS_NAME, "remove");
	private static final MetricsName METRICS_NAME_REMOVE_SET = MetricsName.name(BASE_METRICS_NAME, "removeSet");
	private static final MetricsName METRICS_NAME_LIST = MetricsName.name(BASE_METRICS_NAME, "list");
	private static final MetricsName METRICS_NAME_TRUNCATE = MetricsName.name(BASE_METRICS_NAME, "truncate");

	private final SqlOperationExecutor sqlExecutor;
	private final SqlApplicationErrorStorageStatements statements;
	/**
	 * Resolved through get() at each serialize or deserialize call, not once at construction.
	 */
	private final Provider<ApplicationErrorSerializer> serializer;
	private final DualColumnStringStorage dualColumnStringStorage;

	@Inject
	public SqlApplicationErrorStorageService(SqlOperationExecutor sqlExecutor,
			SqlApplicationErrorStorageStatements statements, Provider<ApplicationErrorSerializer> serializer,
			DualColumnStringStorage dualColumnStringStorage) {
		this.sqlExecutor = Preconditions.checkNotNull(sqlExecutor);
		this.statements = Preconditions.checkNotNull(statements);
		this.serializer = Preconditions.checkNotNull(serializer);
		this.dualColumnStringStorage = Preconditions.checkNotNull(dualColumnStringStorage);
	}

	@Override
	public void create(ApplicationError error) throws DuplicateEntityException {
		checkError(error);
		sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_CREATE, (Connection conn) -> {
			create(conn, error);
			return true;
		}));
	}

	@Override
	public void remove(ApplicationError error) throws NotFoundException {
		checkError(error);
		sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_REMOVE, (Connection conn) -> {
			remove(conn, error);
			return true;
		}));
	}

	@Override
	public void remove(Set<ApplicationError> errors) {
		Preconditions.checkNotNull(errors, "Must provide errors");
		// Returning early skips the executor and keeps delete(0), whose SQL building would throw,
		// from ever being requested.
		if (errors.isEmpty()) {
			return;
		}

		sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_REMOVE_SET, (Connection conn) -> {
			remove(conn, errors);
			return true;
		}));
	}

	@Override
	public void truncate(int maxNumberOfErrorsAfterTruncation) {
		sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_TRUNCATE, (Connection conn) -> {
			// Counting and deleting run in one executor operation on the same connection.
			int numberOfStoredErrors = count(conn);
			// Example: 1200 stored with a limit of 1000 deletes the 200 oldest. With 800 stored,
			// max gives 0 and no DELETE runs.
			int numberOfErrorsToDelete = Math.max(numberOfStoredErrors - maxNumberOfErrorsAfterTruncation, 0);
			if (numberOfErrorsToDelete > 0) {
				deleteErrors(conn, numberOfErrorsToDelete);
			}
			return true;
		}));
	}

	@Override
	public List<ApplicationError> list() {
		// Newest first, following the ORDER BY CREATED DESC in selectAll.
		return sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_LIST, (Connection conn) -> list(conn)));
	}

	private void create(Connection connection, ApplicationError error) {
		new SqlPreparedStatement<Boolean>(connection, statements.insert()) {
			@Override
			protected Boolean perform(PreparedStatement statement) throws SQLException {
				// Bind order follows insert(): ID, CODE and CREATED first, then SMALL_ERROR and
				// LARGE_ERROR filled from one serialized string.
				statement.setString(1, error.getId());
				statement.setString(2, error.getCode());
				// The creation time's millisecond value is converted to a JDBC Timestamp.
				statement.setTimestamp(3, new Timestamp(error.getCreated().getTime()));
				String serializedError = serializer.get().serialize(error);
				dualColumnStringStorage.setValue(statement, 4, 5, serializedError);
				int result = statement.executeUpdate();
				// Any inserted-row count other than 1 fails with IllegalStateException.
				Preconditions.checkState(result == 1);
				return true;
			}
		}.perform();
	}

	private void remove(Connection connection, Set<ApplicationError> errors) {
		for (List<ApplicationError> batch : Iterables.partition(errors, BATCH_SIZE)) {
			removeBatch(connection, batch);
		}
	}

	private void removeBatch(Connection connection, List<ApplicationError> batch) {
		// The placeholder count is taken from the batch size, so the IN list matches the bindings
		// made below.
		new SqlPreparedStatement<Boolean>(connection, statements.delete(batch.size())) {
			@Override
			protected Boolean perform(PreparedStatement statement) throws SQLException {
				int bindIndex = 0;
				for (ApplicationError error : batch) {
					// Pre-increment, because JDBC parameter indexes start at 1.
					statement.setString(++bindIndex, error.getId());
				}
				int result = statement.executeUpdate();
				// A smaller count means at least one ID had no row. The exception is raised after
				// executeUpdate has already run for the whole batch.
				if (result != batch.size()) {
					throw new NotFoundException("One or more errors were not found");
				}
				return true;
			}
		}.perform();
	}

	private void remove(Connection connection, ApplicationError error) {
		new SqlPreparedStatement<Boolean>(connection, statements.delete()) {
			@Override
			protected Boolean perform(PreparedStatement statement) throws SQLException {
				statement.setString(1, error.getId());
				int result = statement.executeUpdate();
				// Exactly one row must match the ID, otherwise NotFoundException names the missing
				// ID.
				if (result != 1) {
					throw new NotFoundException(MessageFormat.format("Error with id {0} not found", error.getId()));
				}
				return true;
			}
		}.perform();

	}

	private List<ApplicationError> list(Connection connection) {
		return new SqlPreparedStatement<List<ApplicationError>>(connection, statements.selectAll()) {
			@Override
			protected List<ApplicationError> perform(PreparedStatement statement) throws SQLException {
				ImmutableList.Builder<ApplicationError> builder = ImmutableList.builder();
				// Each result row is deserialized and added in query order, and the built list is
				// immutable.
				SqlResultSetSupport.iterate(() -> statement.executeQuery(), (resultSet) -> {
					builder.add(createError(resultSet));
				});
				return builder.build();

			}

			ApplicationError createError(ResultSet resultSet) throws SQLException {
				// Same column pair and null check as insert's storage. A null combined value fails
				// with NullPointerException.
				String serializedError = Preconditions.checkNotNull(dualColumnStringStorage.getValue(resultSet, 1, 2));
				return serializer.get().deserialize(serializedError);
			}

		}.perform();
	}

	private int count(Connection connection) {
		// If the count query yields no value, orElse turns it into 0.
		return new SingleValueSqlPreparedStatement<Integer>(connection, statements.count()) {
			@Override
			protected Integer createValue(ResultSet resultSet) throws SQLException {
				return resultSet.getInt(1);
			}
		}.perform().orElse(0);
	}

	private void deleteErrors(Connection connection, int numberOfErrorsToDelete) {
		new SqlPreparedStatement<Boolean>(connection, statements.deleteNumber(numberOfErrorsToDelete)) {
			@Override
			protected Boolean perform(PreparedStatement statement) throws SQLException {
				// The affected row count is ignored here, unlike in the other delete helpers.
				statement.executeUpdate();
				return true;
			}
		}.perform();
	}

	private void checkError(ApplicationError error) {
		// Only null is rejected. Other field values are passed through unchecked.
		Preconditions.checkNotNull(error, "Must provide an error");
	}

}

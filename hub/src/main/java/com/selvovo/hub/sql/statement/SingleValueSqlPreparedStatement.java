/*
 * Runs a query that should yield zero or one row and returns that row as an Optional. Subclasses
 * may bind parameters first, and createValue then maps the current row to the value.
 */
package com.selvovo.hub.sql.statement;

import com.google.common.base.Preconditions;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;

/**
 * Execute a readonly query that should result in at most a single result.
 */
public abstract class SingleValueSqlPreparedStatement<T> extends SqlPreparedStatement<Optional<T>> {

	public SingleValueSqlPreparedStatement(Connection connection, String sql) {
		super(connection, sql);
	}

	@Override
	protected Optional<T> perform(PreparedStatement statement) throws SQLException {
		bindParameters(statement);
		return SqlStatementSupport.executeQuery(statement, resultSet -> {
			if (resultSet.next()) {
				T value = createValue(resultSet);
				// Advances once more after mapping, so createValue must read everything it needs
				// before this call; a second row throws IllegalStateException.
				Preconditions.checkState(!resultSet.next(), "Expected a single result");
				return Optional.of(value);
			}
			return Optional.empty();
		});
	}

	protected void bindParameters(PreparedStatement statement) throws SQLException {
		// no op
	}

	protected abstract T createValue(ResultSet resultSet) throws SQLException;

}

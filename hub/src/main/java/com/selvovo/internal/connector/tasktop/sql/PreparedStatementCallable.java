package com.selvovo.internal.connector.tasktop.sql;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.exceptions.ConnectorException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.concurrent.Callable;

/**
 * A callable base class with {@link ConnectorException} wrapping of checked SQL exceptions. The statement returned by
 * {@link #createStatement()} must not be null and is closed automatically.
 * 
 * @param <T>
 *            result type
 */
public abstract class PreparedStatementCallable<T> implements Callable<T> {

	protected abstract PreparedStatement createStatement() throws SQLException;

	protected abstract T perform(PreparedStatement statement) throws SQLException;

	@Override
	public final T call() {
		try {
			// The statement is closed whether perform returns or throws, and a null statement
			// fails before perform runs.
			try (PreparedStatement statement = checkNotNull(createStatement(), "Must provide a statement");) {
				// A null result is rejected with NullPointerException, which is not wrapped as a
				// ConnectorException.
				return checkNotNull(perform(statement), "Must provide a value");
			}
		} catch (SQLException e) {
			// Only SQLException is converted; runtime exceptions pass through unchanged.
			throw createFailureException(e);
		}
	}

	protected ConnectorException createFailureException(SQLException cause) {
		// Connection-class SQL states anywhere in the cause chain produce a transport exception.
		return new SqlExceptionConverter().convert(MessageFormat.format("SQL operation failed: {0}", cause.getMessage()), cause);
	}
}

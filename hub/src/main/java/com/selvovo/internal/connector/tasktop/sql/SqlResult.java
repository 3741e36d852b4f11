package com.selvovo.internal.connector.tasktop.sql;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.exceptions.ConnectorException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;

/**
 * A callback base class with result conversion and wrapping of checked SQL exceptions. The result set returned by
 * {@link #createResultSet()} must not be null; it is passed to {@link #processResults(ResultSet)} and closed
 * automatically afterwards.
 * 
 * @param <T>
 *            result type
 */
public abstract class SqlResult<T> {

	public final T value() {

		try {
			// The result set is closed after processResults, so all needed data has to be read
			// inside it.
			try (ResultSet resultSet = checkNotNull(createResultSet(), "Must provide a result set");) {
				// A null processed result fails with NullPointerException, not with a
				// ConnectorException.
				return checkNotNull(processResults(resultSet), "Must provide a value");
			}
		} catch (SQLException e) {
			throw createFailureException(e);
		}
	}

	/**
	 * Create a result set that is to be processed
	 */
	protected abstract ResultSet createResultSet() throws SQLException;

	/**
	 * Process the result set and consume all data necessary to create a result.
	 * 
	 * @param resultSet
	 *            required
	 */
	protected abstract T processResults(ResultSet resultSet) throws SQLException;

	protected ConnectorException createFailureException(SQLException cause) {
		return new SqlExceptionConverter().convert(MessageFormat.format("SQL operation failed: {0}",
				cause.getMessage()), cause);
	}

}

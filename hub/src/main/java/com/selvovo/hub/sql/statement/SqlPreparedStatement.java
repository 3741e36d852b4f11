package com.selvovo.hub.sql.statement;

import com.google.common.base.Preconditions;
import com.selvovo.internal.hub.sql.SqlCheckedExecutor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A PreparedStatement that ensures correct resource management.
 * 
 * <p>
 * See implementations of {@link #perform(PreparedStatement)} for specific API use cases.
 * </p>
 */
public abstract class SqlPreparedStatement<T> {
	private final Logger logger;
	private final Connection connection;
	private final String sql;
	
	public SqlPreparedStatement(Connection connection, String sql) {
		this(connection, sql, LoggerFactory.getLogger(SqlPreparedStatement.class));
	}

	/**
	 * Package-private so a logger can be supplied; the public constructor uses the class logger.
	 */
	SqlPreparedStatement(Connection connection, String sql, Logger logger) {
		this.connection = Preconditions.checkNotNull(connection, "Must provide connection");
		this.sql = Preconditions.checkNotNull(sql, "Must provide sql");
		this.logger = Preconditions.checkNotNull(logger);
	}

	public T perform() {
		// SqlStatementSupport owns the prepared statement and closes it after the callback
		// returns, so subclasses must not keep it or a ResultSet from it.
		return SqlCheckedExecutor.call(() -> SqlStatementSupport.prepareStatement(connection, sql, preparedStatement -> {
			// Checked per call so subclasses can suppress logging of sensitive or very large
			// statements.
			if (shouldLogStatement()) {
				logger.trace("performing statement. SQL: {}, PreparedStatement: {}", sql,
						preparedStatement.toString());
			}
			T result = perform(preparedStatement);
			return result;
		}));
	}

	/**
	 * Perform work on the provided statement.
	 */
	protected abstract T perform(PreparedStatement statement) throws SQLException;

	/**
	 * Determine whether the statement being performed should be logged. In some cases, the statement may be sensitive,
	 * or have extremely large content (e.g., repeatedly executed in batches). Default is <code>true</code>.
	 * 
	 * @return <code>true</code> to log the prepared statement at the trace level; <code>false</code> to suppress any
	 *         logging of the prepared statement.
	 */
	protected boolean shouldLogStatement() {
		return true;
	}
}

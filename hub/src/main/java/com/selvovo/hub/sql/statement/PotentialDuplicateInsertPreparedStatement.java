package com.selvovo.hub.sql.statement;

import com.google.common.base.Preconditions;
import com.selvovo.hub.sql.SqlExceptions;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An insert operation (using SqlPreparedStatement) that may result in failure due to unique key constraint in the
 * database.
 * 
 * @see <code>INSERT IGNORE ...</code>
 * @see <code>INSERT ... ON CONFLICT IGNORE</code>
 * @see <code>MERGE ...</code>
 */
public abstract class PotentialDuplicateInsertPreparedStatement extends SqlPreparedStatement<Boolean> {
	/**
	 * Injected through the package-private constructor so the trace logging of expected failures
	 * can be checked.
	 */
	private final Logger logger;

	public PotentialDuplicateInsertPreparedStatement(Connection connection, String sql) {
		super(connection, sql);
		this.logger = LoggerFactory.getLogger(PotentialDuplicateInsertPreparedStatement.class);
	}
	
	PotentialDuplicateInsertPreparedStatement(Connection connection, String sql, Logger logger) {
		super(connection, sql);
		this.logger = Preconditions.checkNotNull(logger);
	}

	/**
	 * Returns true when the row was inserted and false when a constraint violation rejected it;
	 * any other SQLException propagates.
	 */
	@Override
	protected Boolean perform(PreparedStatement statement) throws SQLException {
		prepareStatement(statement);
		try {
			statement.executeUpdate();
		} catch (SQLException e) {
			// Any integrity constraint violation counts as a duplicate, not only unique keys, so
			// foreign key or not-null failures also return false.
			if (SqlExceptions.isIntegrityConstraintViolation(e)) {
				logExpectedInsertFailure(e);
				return false;
			}
			throw e;
		}
		return true;
	}

	/**
	 * Prepare the prepared statement. This may include binding parameters.
	 * 
	 * @param statement
	 *            the statement to prepare.
	 * @throws SQLException
	 */
	protected abstract void prepareStatement(PreparedStatement statement) throws SQLException;

	private void logExpectedInsertFailure(SQLException e) {
		logger.trace(MessageFormat.format("expected failure on insert: {0}", e.getMessage()), e); //$NON-NLS-1$
	}

}

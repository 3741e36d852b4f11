package com.selvovo.internal.connector.tasktop.sql;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.spi.Operation;
import com.selvovo.internal.connector.tasktop.sql.client.JdbcConnectionProvider;
import com.selvovo.internal.connector.tasktop.sql.client.SqlConnectionSupplier;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.function.Consumer;

import javax.inject.Inject;

/**
 * Helper for ensuring that all SQL work is done inside of a transaction, ensuring rollback if not committed.
 */
public class TransactionHandler {

	private final SqlConnectionSupplier connectionSupplier;

	/**
	 * Work to be performed with a connection inside of a transaction.
	 */
	public static interface SqlCallable<V> {
		public V call(Connection connection) throws SQLException;
	}

	@Inject
	public TransactionHandler(JdbcConnectionProvider connectionProvider) {
		this.connectionSupplier = connectionProvider;
	}

	TransactionHandler(SqlConnectionSupplier connectionSupplier) {
		this.connectionSupplier = connectionSupplier;
	}

	/**
	 * Wraps a consumer that returns no value, so it gets the same commit and rollback handling as
	 * perform.
	 */
	public void performWithoutResult(final Consumer<Connection> consumer) {
		perform(connection -> {
			consumer.accept(connection);
			return Operation.NoValue.INSTANCE;
		});
	}

	/**
	 * Fetch a connection, calls the callable with it, performs a commit upon return, or a roll-back when an
	 * exception occurs.
	 * 
	 * @return the value of the callable's return.
	 */
	public <T> T perform(SqlCallable<T> sqlCallable) {
		// Obtaining the connection happens outside the rollback guard; failures there are not
		// covered by it.
		Connection connection = connectionSupplier.get();
		try {
			// Stays true until the commit succeeds, so both a failing callable and a failing
			// commit cause a rollback.
			boolean rollback = true;
			try {

				T value = sqlCallable.call(connection);
				connection.commit();
				rollback = false;
				return value;
			} finally {
				if (rollback) {
					// If the rollback itself throws, its SQLException replaces the original
					// exception.
					connection.rollback();
				}
			}
		} catch (SQLException e) {
			// Only SQLException is converted; runtime exceptions from the callable still cause a
			// rollback but propagate unchanged.
			throw createFailureException(e);
		}
	}

	ConnectorException createFailureException(SQLException e) {
		return new SqlExceptionConverter().convert(MessageFormat
				.format("Cannot complete transaction: {0}", e.getMessage()), e);
	}

}

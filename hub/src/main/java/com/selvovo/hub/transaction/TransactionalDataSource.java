/*
 * Wraps the externally qualified DataSource as the primary DataSource bean, so plain getConnection
 * calls join the thread's current transaction when there is one and otherwise take a connection
 * straight from the wrapped source. getReadOnlyConnection always bypasses the transaction. The
 * logging, timeout and credentialed-connection methods throw UnsupportedOperationException, while
 * unwrap and isWrapperFor check this class first and then delegate to the wrapped source.
 */
package com.selvovo.hub.transaction;

import com.google.common.base.Preconditions;
import com.selvovo.internal.hub.transaction.Transaction;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.inject.Inject;
import javax.sql.DataSource;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/*
 * Provides a Datasource that manages the current transaction
 */
@Component
@Primary
public class TransactionalDataSource implements DataSource {

	private final TransactionProvider transactionProvider;
	private final DataSource dataSource;

	@Inject
	public TransactionalDataSource(@ExternalPersistence DataSource dataSource, TransactionProvider transactionProvider) {
		this.dataSource = dataSource;
		this.transactionProvider = transactionProvider;
	}

	@Override
	public Connection getConnection() throws SQLException {
		Transaction currentTransaction = transactionProvider.get();
		if (currentTransaction != null) {
			// Inside a transaction the caller gets the transaction's proxy, so commit, close and
			// rollback on it are handled by the transaction rather than reaching the database.
			return currentTransaction.getConnection();
		}
		return dataSource.getConnection();
	}

	
	/** 
	 * Note, this connection is taken outside of the current transaction and is marked read-only.
	 */
	public Connection getReadOnlyConnection() throws SQLException {
		Connection connection = Preconditions.checkNotNull(dataSource).getConnection();
		// Read-only is set on a raw connection that no transaction owns, so nothing here closes it
		// for the caller.
		connection.setReadOnly(true);
		return connection;
	}

	@Override
	public PrintWriter getLogWriter() throws SQLException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setLogWriter(@Nullable PrintWriter out) throws SQLException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setLoginTimeout(int seconds) throws SQLException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getLoginTimeout() throws SQLException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new UnsupportedOperationException();
	}

	@Override
	public <T> T unwrap(@Nullable Class<T> iface) throws SQLException {
		// Example: unwrap(DataSource.class) returns this wrapper because DataSource is assignable
		// from this class; an interface it does not implement is passed to the wrapped source.
		if (Preconditions.checkNotNull(iface).isAssignableFrom(getClass())) {
			return (T) this;
		}
		return dataSource.unwrap(iface);
	}

	@Override
	public boolean isWrapperFor(@Nullable Class<?> iface) throws SQLException {
		return Preconditions.checkNotNull(iface).isAssignableFrom(getClass()) || dataSource.isWrapperFor(iface);
	}

	@Override
	public Connection getConnection(@Nullable String username, @Nullable String password) throws SQLException {
		// Connections come only from the configured source, never from per-call credentials.
		throw new UnsupportedOperationException();
	}

}

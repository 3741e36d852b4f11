/*
 * Represents one database transaction over a connection that is opened on first use with
 * auto-commit off. getConnection hands out proxies that keep callers from committing or closing
 * that connection. endTransaction clears the thread's slot in TransactionProvider, commits or
 * rolls back, closes the connection, runs after-transaction actions and, only after a successful
 * commit, commit actions. Once ended, every public method throws.
 */
package com.selvovo.internal.hub.transaction;

import com.google.common.base.Preconditions;
import com.google.common.reflect.Reflection;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.transaction.TransactionProvider;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.DataSource;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;

public class Transaction {
	private final DataSource dataSource;
	@Nullable
	private Connection connection;
	/**
	 * Read by endTransaction: true means roll back instead of commit; each completed rollback
	 * resets it to false.
	 */
	private boolean rollbackOnly;
	private boolean transactionComplete;
	private final TransactionProvider transactionProvider;
	private final Logger logger;
	/**
	 * Both action lists run in registration order, and an action that throws stops the ones after
	 * it.
	 */
	private final List<Runnable> commitActions = new CopyOnWriteArrayList<>();
	private final List<Runnable> afterTransactionActions = new CopyOnWriteArrayList<>();

	Transaction(DataSource externalDataSource, TransactionProvider transactionProvider, Logger logger) {
		this.dataSource = Preconditions.checkNotNull(externalDataSource);
		this.transactionProvider = Preconditions.checkNotNull(transactionProvider);
		this.logger = Preconditions.checkNotNull(logger);
	}

	public void rollback() {
		logger.trace("rollback()");
		checkTransactionOpen();
		try {
			Connection localConnection = connection;
			if (localConnection != null) {
				// Rolls back the work so far but keeps the transaction and its connection open;
				// rollbackOnly is cleared, so later work can still commit.
				rollbackQuietlyIfInterrupted(localConnection);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public void endTransaction() {
		logger.trace("endTransaction()");
		checkTransactionOpen();
		// Marked complete and removed from the thread before touching the database, so even a
		// failed commit leaves the transaction unusable and the thread free to begin a new one.
		transactionComplete = true;
		transactionProvider.set(null);
		boolean committed = false;
		try {
			if (connection != null) {
				// The try-with-resources closes the real connection after commit or rollback, and
				// the finally clears the field so it is never reused.
				try (Connection localConnection = Preconditions.checkNotNull(connection)) {
					if (rollbackOnly) {
						logger.trace("rollback()");
						rollbackQuietlyIfInterrupted(localConnection);
					} else {
						logger.trace("commit()");
						localConnection.commit();
						committed = true;
					}
				} catch (SQLException e) {
					throw new RuntimeException(e);
				} finally {
					connection = null;
				}
			}
		} finally {
			// After-transaction actions run even when commit, rollback or close failed, and also
			// when no connection was ever opened.
			performAfterTransactionActions();
		}
		// Commit actions need an actual successful commit: they are skipped on rollback, on any
		// failure, and when no connection was opened.
		if (committed) {
			performCommitActions();
		}
	}
	
	private void performAfterTransactionActions() {
		afterTransactionActions.forEach(Runnable::run);
	}

	public void addCommitAction(Runnable action) {
		Preconditions.checkNotNull(action);
		checkTransactionOpen();
		commitActions.add(action);
	}
	
	public void addAfterTransactionAction(Runnable action) {
		Preconditions.checkNotNull(action);
		checkTransactionOpen();
		afterTransactionActions.add(action);
	}

	private void performCommitActions() {
		commitActions.forEach(Runnable::run);
	}

	private void rollbackQuietlyIfInterrupted(Connection localConnection) throws SQLException {
		// When the thread is interrupted and the connection is already closed, the rollback is
		// skipped and rollbackOnly stays as it was.
		if (Thread.currentThread().isInterrupted() && localConnection.isClosed()) {
			return;
		} else {
			localConnection.rollback();
			rollbackOnly = false;
		}
	}

	public void setRollbackOnly() {
		checkTransactionOpen();
		rollbackOnly = true;
	}

	public Connection getConnection() {
		checkTransactionOpen();
		Connection effectiveConnection = CheckedExecutor.call(() -> {
			Connection localConnection = connection;
			// The first call opens the connection and turns auto-commit off; later calls reuse it,
			// so all callers share one transaction.
			if (localConnection == null) {
				localConnection = dataSource.getConnection();
				localConnection.setAutoCommit(false);
				connection = localConnection;
			}
			return localConnection;
		});
		// Each call wraps the same connection in a fresh proxy.
		return Reflection.newProxy(Connection.class,
				new ConnectionInvocationHandler(effectiveConnection, transactionProvider));
	}

	protected void checkTransactionOpen() {
		Preconditions.checkState(!transactionComplete, "Transaction completed.");
	}

	boolean isRollbackOnly() {
		return rollbackOnly;
	}

}

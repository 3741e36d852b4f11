/*
 * Creates transactions and registers each as the calling thread's current one. A user whose roles
 * lack write permissions gets a transaction marked rollback-only from the start, so that user's
 * changes are rolled back when it ends.
 */
package com.selvovo.internal.hub.transaction;

import com.google.common.base.Preconditions;
import com.selvovo.hub.auth.UserContext;
import com.selvovo.hub.auth.UserContextService;
import com.selvovo.hub.auth.UserRoles;
import com.selvovo.hub.transaction.TransactionProvider;

import javax.sql.DataSource;

import org.slf4j.Logger;

public abstract class TransactionManager {
	private final DataSource dataSource;
	private final TransactionProvider transactionProvider;
	private final UserContextService userContextService;
	private final Logger logger;

	TransactionManager(DataSource dataSource, TransactionProvider transactionProvider,
			UserContextService userContextService, Logger logger) {
		this.dataSource = Preconditions.checkNotNull(dataSource);
		this.transactionProvider = Preconditions.checkNotNull(transactionProvider);
		this.userContextService = Preconditions.checkNotNull(userContextService);
		this.logger = Preconditions.checkNotNull(logger);
	}

	public Transaction beginTransaction() {
		Transaction transaction = new Transaction(dataSource, transactionProvider, logger);
		if (!hasWritePermissions()) {
			transaction.setRollbackOnly();
		}
		// Fails with IllegalStateException if the thread already has a transaction, leaving the
		// new one unregistered.
		transactionProvider.set(transaction);
		logger.trace("beginTransaction()");
		return transaction;
	}

	private boolean hasWritePermissions() {
		// Example: with no user in context the Optional is empty and orElse(true) treats the
		// caller as able to write; a user whose roles report false gets a read-only transaction.
		return userContextService.getUser().map(UserContext::getUserRoles).map(UserRoles::hasWritePermissions)
				.orElse(true);
	}

	DataSource getDataSource() {
		return dataSource;
	}
}

/*
 * Runs callables inside a transaction, joining the thread's current one or starting one through
 * TransactionManager. Only a transaction started here is ended here; a failure marks whichever
 * transaction is in use rollback-only, so a joined outer transaction rolls back when its owner
 * ends it. invokeInIndependentTransaction hides the current transaction for the duration, then
 * puts it back.
 */
package com.selvovo.internal.hub.transaction;

import com.google.common.base.Preconditions;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.transaction.TransactionProvider;
import com.selvovo.hub.transaction.TransactionalExecutor;

import java.util.concurrent.Callable;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
class DefaultTransactionalExecutor implements TransactionalExecutor {
	protected final TransactionManager transactionManager;
	private final Logger logger;
	private final TransactionProvider transactionProvider;

	@Inject
	DefaultTransactionalExecutor(TransactionManager transactionManager, TransactionProvider transactionProvider) {
		this(transactionManager, transactionProvider, LoggerFactory.getLogger(DefaultTransactionalExecutor.class));
	}

	DefaultTransactionalExecutor(TransactionManager transactionManager, TransactionProvider transactionProvider,
			Logger logger) {
		this.transactionManager = Preconditions.checkNotNull(transactionManager);
		this.transactionProvider = Preconditions.checkNotNull(transactionProvider);
		this.logger = Preconditions.checkNotNull(logger);
	}

	@Override
	public <T> T invokeInTransaction(Callable<T> callable) {
		boolean createdTransaction = false;
		Transaction transaction = transactionProvider.get();
		if (transaction == null) {
			createdTransaction = true;
			transaction = transactionManager.beginTransaction();
		}
		Throwable exception = null;
		try {
			return callable.call();
		} catch (Throwable e) {
			exception = e;
			try {
				// A failure here, such as on an already completed transaction, is only logged so
				// the callable's own exception still propagates.
				transaction.setRollbackOnly();
			} catch (RuntimeException e2) {
				logger.debug("Unexpected error while setting transaction rollback", e2);
			}
			throw CheckedExecutor.propagate(e);
		} finally {
			if (createdTransaction) {
				try {
					// Commits unless rollback-only was set, so a callable that threw leads to a
					// rollback here.
					transaction.endTransaction();
				} catch (Throwable e) {
					if (exception != null) {
						// When ending fails after the callable failed, the ending failure
						// propagates and carries the callable's exception as suppressed.
						e.addSuppressed(exception);
					}
					throw CheckedExecutor.propagate(e);
				}
			}
		}
	}

	@Override
	public <T> T invokeInIndependentTransaction(Callable<T> callable) {
		Transaction previousTransaction = transactionProvider.get();
		// Clearing the slot stops invokeInTransaction from joining the outer transaction and lets
		// beginTransaction register a new one, since TransactionProvider.set refuses to replace a
		// non-null value.
		transactionProvider.set(null);
		try {
			return invokeInTransaction(callable);
		} finally {
			// By now the inner transaction's endTransaction has normally cleared the slot, so
			// restoring the outer transaction is allowed.
			transactionProvider.set(previousTransaction);
		}
	}
}

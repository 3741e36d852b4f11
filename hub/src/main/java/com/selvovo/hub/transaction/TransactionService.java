/*
 * Exposes operations on the thread's current transaction, looked up through TransactionProvider on
 * every call; every operation except isTransactionActive throws IllegalStateException when the
 * thread has no transaction.
 */
package com.selvovo.hub.transaction;

import com.google.common.base.Preconditions;
import com.selvovo.internal.hub.transaction.Transaction;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class TransactionService {
	private final TransactionProvider transactionProvider;

	@Inject
	TransactionService(TransactionProvider transactionProvider) {
		this.transactionProvider = Preconditions.checkNotNull(transactionProvider);
	}

	public void rollback() {
		currentTransaction().rollback();
	}

	public void setRollbackOnly() {
		currentTransaction().setRollbackOnly();
	}

	public boolean isTransactionActive() {
		return transactionProvider.get() != null;
	}

	public void addCommitAction(Runnable action) {
		// Null is rejected before the transaction lookup, so a null action fails with
		// NullPointerException even when no transaction exists.
		Preconditions.checkNotNull(action, "Must provide an action");
		currentTransaction().addCommitAction(action);
	}

	public void addAfterTransactionAction(Runnable action) {
		Preconditions.checkNotNull(action, "Must provide an action");
		currentTransaction().addAfterTransactionAction(action);
	}

	/**
	 * checkState produces the readable failure; the checkNotNull after it cannot fail and only
	 * narrows the type for the null analysis.
	 */
	private Transaction currentTransaction() {
		Transaction transaction = transactionProvider.get();
		Preconditions.checkState(transaction != null, "No current transaction");
		return Preconditions.checkNotNull(transaction);
	}
}

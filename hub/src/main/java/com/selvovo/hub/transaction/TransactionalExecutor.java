package com.selvovo.hub.transaction;

import java.util.concurrent.Callable;

/**
 * Runs work inside a transaction, joining the current one when present.
 */
public interface TransactionalExecutor {
	<T> T invokeInTransaction(Callable<T> callable);
	
	/**
	 * This method will force the current transaction to be inactive and invoke the given callable within a new transaction.
	 * After the callable is invoked the previous transaction will be restored.
	 */
	<T> T invokeInIndependentTransaction(Callable<T> callable);
}

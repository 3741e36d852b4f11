/*
 * Keeps the calling thread's current Transaction in a static ThreadLocal, so every instance of
 * this component sees the same per-thread value.
 */
package com.selvovo.hub.transaction;

import com.google.common.base.Preconditions;
import com.selvovo.hub.scope.RefreshOnApplicationRestart;
import com.selvovo.internal.hub.transaction.Transaction;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
@RefreshOnApplicationRestart
public class TransactionProvider {
	private static final ThreadLocal<Transaction> current = new ThreadLocal<Transaction>();

	@Nullable
	public Transaction get() {
		return current.get();
	}

	public void set(@Nullable Transaction transaction) {
		// A transaction can be set only when none is current, and can always be cleared; replacing
		// one non-null transaction with another throws IllegalStateException.
		Preconditions.checkState(current.get() == null || transaction == null, "Transaction already started.");
		current.set(transaction);
	}
}

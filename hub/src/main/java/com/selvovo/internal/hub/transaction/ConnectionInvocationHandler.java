/*
 * Handles calls on the Connection proxy that a Transaction hands out, so code holding the proxy
 * cannot end or reshape the shared transaction. Calls are sorted by method name, which covers
 * every overload: abort, setTransactionIsolation and setSavepoint fail, commit, close and
 * setAutoCommit become no-ops, rollback marks the thread's current transaction rollback-only, and
 * all other calls go to the real connection.
 */
package com.selvovo.internal.hub.transaction;

import com.google.common.base.Preconditions;
import com.google.common.reflect.AbstractInvocationHandler;
import com.selvovo.hub.transaction.TransactionProvider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;

public class ConnectionInvocationHandler extends AbstractInvocationHandler {
	private final Connection connection;
	private final TransactionProvider transactionProvider;

	ConnectionInvocationHandler(Connection connection, TransactionProvider transactionProvider) {
		this.connection = Preconditions.checkNotNull(connection);
		this.transactionProvider = Preconditions.checkNotNull(transactionProvider);
	}

	@Override
	protected @Nullable Object handleInvocation(@Nullable Object proxy, @Nullable Method method,
			@Nullable Object[] args) throws Throwable {
		Preconditions.checkNotNull(method);
		// Checked first, so a prevented method fails with IllegalStateException before any other
		// handling.
		Preconditions.checkState(!isPrevented(method), MessageFormat.format("Not supported: {0}", method.getName()));

		if (isIgnored(method)) {
			return null;
		}

		if (isRollback(method)) {
			// Marks the thread's current transaction rather than the one that opened this
			// connection; with no current transaction this throws NullPointerException.
			Preconditions.checkNotNull(transactionProvider.get(), "No transaction").setRollbackOnly();
			return null;
		}

		try {
			return method.invoke(connection, args);
		} catch (InvocationTargetException e) {
			// Unwraps reflection's wrapper so callers see the connection's own SQLException or
			// runtime exception.
			throw e.getCause();
		}

	}

	private boolean isRollback(Method method) {
		String name = method.getName();
		return name.equals("rollback");
	}

	private boolean isIgnored(Method method) {
		String name = method.getName();
		return name.equals("commit") || name.equals("close") || name.equals("setAutoCommit");
	}

	private boolean isPrevented(Method method) {
		String name = method.getName();
		return name.equals("abort") || name.equals("setTransactionIsolation") || name.equals("setSavepoint");
	}
}

/*
 * Wraps another SqlOperationExecutor and refuses each new operation once an abort has been
 * requested or the current thread is interrupted; otherwise execution passes straight to the
 * delegate. requestAbort sets the abort flag, and nothing here clears it.
 */
package com.selvovo.internal.hub.sql.configuration.transfer;

import com.google.common.base.Preconditions;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlOperationExecutor;

class AbortableSqlOperationExecutor implements SqlOperationExecutor {
    public static class OperationAbortedException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public OperationAbortedException() {
            super("Operation Aborted");
        }
    }

    private boolean abortRequested = false;
    private final SqlOperationExecutor delegate;

    public AbortableSqlOperationExecutor(SqlOperationExecutor delegate) {
        this.delegate = Preconditions.checkNotNull(delegate);
    }

    @Override
    public <T> T execute(NamedSqlOperation<T> operation) {
        // The check runs only before an operation starts; requestAbort does not stop an operation
        // already running in the delegate.
        checkAborted();
        return delegate.execute(operation);
    }

    public void requestAbort() {
        abortRequested = true;
    }

    boolean abortRequested() {
        return abortRequested;
    }

    private void checkAborted() {
        if (abortRequested()) {
            throw new OperationAbortedException();
        }
        if (Thread.currentThread().isInterrupted()) {
            // isInterrupted leaves the thread's interrupt flag set, and a new InterruptedException
            // is handed to CheckedExecutor.propagate.
            CheckedExecutor.propagate(new InterruptedException());
        }
    }
}

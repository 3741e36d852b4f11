package com.selvovo.internal.hub.sql;

import com.google.common.base.Preconditions;
import com.selvovo.hub.exceptions.DatabaseConnectionException;
import com.selvovo.hub.exceptions.DatabaseDeadlockException;
import com.selvovo.hub.exceptions.DuplicateEntityException;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.sql.SqlExceptions;

import java.sql.SQLException;
import java.util.concurrent.Callable;

/**
 * Executes with well-defined error handling.
 * 
 * @see CheckedExecutor
 */
public class SqlCheckedExecutor {

    /**
     * Checked exceptions are converted to unchecked ones by propagate, so callers need no throws
     * clause.
     */
    public static void run(CheckedExecutor.ThrowingRunnable runnable) {
        Preconditions.checkNotNull(runnable, "Must provide a runnable");
        try {
            Preconditions.checkNotNull(runnable).run();
        } catch (Exception e) {
            throw propagate(e);
        }
    }

    public static <V> V call(Callable<V> callable) {
        Preconditions.checkNotNull(callable, "Must provide a callable");
        try {
            // A null result is rejected, so callables used here must always return a value.
            return Preconditions.checkNotNull(Preconditions.checkNotNull(callable).call(), "Expected return value");
        } catch (Exception e) {
            throw propagate(e);
        }
    }

    /**
     * Propagates the specified exception. If the exception matches one of the following, it propagates the appropriate
     * Tasktop exception:
     * <ul>
     * <li>{@link DuplicateEntityException} - if the exception is a {@link SQLException} with an integrity constraint
     * violation</li>
     * <li>{@link DatabaseDeadlockException} - if the exception is a {@link SQLException} with a deadlock</li>
     * <li>{@link DatabaseConnectionException} - if the exception is a {@link SQLException} with a connection
     * failure</li>
     * </ul>
     * 
     * Otherwise it will be delegated to {@link CheckedExecutor#propagate(Throwable)}.
     * 
     * @param throwable
     *            the exception to propagate
     * @return a RuntimeException
     * 
     * @throws DuplicateEntityException
     *             if the exception is a {@link SQLException} with an integrity constraint violation
     * @throws DatabaseDeadlockException
     *             if the exception is a {@link SQLException} with a deadlock
     * @throws DatabaseConnectionException
     *             if the exception is a {@link SQLException} with a connection failure
     * 
     * @see #call(Callable)
     * @see #run(CheckedExecutor.ThrowingRunnable)
     */
    public static RuntimeException propagate(Throwable throwable) {
        // SQLExceptions are checked against known categories first; the first match, in the order
        // constraint violation, deadlock, connection failure, wins.
        if (throwable instanceof SQLException) {
            propagateIfKnownErrorType((SQLException) throwable);
        }
        // propagate always throws; the return type only allows callers to write "throw
        // propagate(e)".
        throw CheckedExecutor.propagate(throwable);
    }

    private static void propagateIfKnownErrorType(SQLException e) {
        if (SqlExceptions.isIntegrityConstraintViolation(e)) {
            throw new DuplicateEntityException(
                    "Unable to insert record, a record with a conflicting key already exists.", e);
        } else if (SqlExceptions.isDeadlock(e)) {
            throw new DatabaseDeadlockException(e);
        } else if (SqlExceptions.isConnectionFailure(e)) {
            throw new DatabaseConnectionException(e);
        }
    }

    private SqlCheckedExecutor() {
        // Use static methods.
    }
}

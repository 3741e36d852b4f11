package com.selvovo.hub.executor;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.internal.hub.executor.ExceptionPropagator;

import java.util.concurrent.Callable;

import org.eclipse.jdt.annotation.Nullable;

public class CheckedExecutor {

    @FunctionalInterface
    public interface ThrowingRunnable {
        void run() throws Exception;
    }

    /**
     * Runs the runnable and rethrows any checked exception as a runtime exception via propagate.
     */
    public static void run(ThrowingRunnable runnable) {
        checkNotNull(runnable, "Must provide a runnable");
        try {
            checkNotNull(runnable).run();
        } catch (Exception e) {
            throw propagate(e);
        }
    }

    /**
     * Executes the provided callable, ensuring that a result is returned.
     * 
     * @param callable
     *            the callable to execute. Must not be null.
     * @return the result of the callable. Will not be null.
     * @throws NullPointerException
     *             If the callable returns a null value.
     */
    public static <V> V call(Callable<V> callable) throws NullPointerException {
        // A null result from the callable becomes a NullPointerException with the message
        // "Expected return value".
        return checkNotNull(callUnchecked(callable), "Expected return value");
    }

    /**
     * Executes the provided callable.
     * 
     * @param callable
     *            the callable to execute. Must not be null.
     * @return the result of the callable. May be null.
     */
    @Nullable
    public static <V> V callUnchecked(Callable<V> callable) {
        checkNotNull(callable, "Must provide a callable");
        try {
            return checkNotNull(callable).call();
        } catch (Exception e) {
            throw propagate(e);
        }
    }

    /**
     * Converts any throwable to a runtime exception.
     * 
     * @param e
     *            the throwable. Must not be null.
     * @return the runtime exception corresponding to the provided throwable
     */
    public static RuntimeException propagate(Throwable e) {
        return ExceptionPropagator.propagate(e);
    }

    /**
     * Static helpers only; no instances.
     */
    private CheckedExecutor() {
    }
}

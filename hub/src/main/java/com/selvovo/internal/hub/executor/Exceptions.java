/*
 * Decides whether a failure counts as an interruption by walking its cause chain and matching SQL
 * connection errors in state class 08, InterruptedIOException or ConnectorInterruptedException; a
 * static helper.
 */
package com.selvovo.internal.hub.executor;

import com.google.common.base.Throwables;
import com.selvovo.artifacts.exceptions.ConnectorInterruptedException;

import java.io.InterruptedIOException;
import java.sql.SQLException;
import java.util.Optional;

class Exceptions {

    /**
     * SQL state class 08 covers connection exceptions.
     */
    private final static String SQL_STATE_CONNECTION_EXCEPTION = "08";

    /**
     * True if any cause in the chain looks like an interruption, including the exception itself.
     */
    public static boolean causeIsInterrupted(Throwable exception) {
        // Guava's causal chain starts with the exception itself, so a RuntimeException wrapping an
        // SQLException with state "08S01" returns true.
        Optional<Throwable> interruptedException = Throwables.getCausalChain(exception)
                .stream()
                .filter(t -> isSqlConnectionException(t)
                        || t instanceof InterruptedIOException
                        || t instanceof ConnectorInterruptedException)
                .findFirst();
        return interruptedException.isPresent();
    }

    private static boolean isSqlConnectionException(Throwable throwable) {
        // A null SQL state is checked first so it counts as no match rather than throwing; "08001"
        // matches, "42000" does not.
        return throwable instanceof SQLException &&
                ((SQLException) throwable).getSQLState() != null &&
                ((SQLException) throwable).getSQLState().startsWith(SQL_STATE_CONNECTION_EXCEPTION);
    }

    private Exceptions() {
    }
}

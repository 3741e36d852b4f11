package com.selvovo.hub.storage.exceptions;

import com.google.common.base.Preconditions;
import com.selvovo.hub.deployment.environment.OnPremiseMessagingException;

/**
 * Thrown when the Hub's database can not be reached.
 */
@OnPremiseMessagingException
public class DatabaseNotAvailableException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare it.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Shared by the no-argument and cause constructors so both give the same user text.
     */
    private static final String DATABASE_NOT_AVAILABLE_MESSAGE = "Tasktop Integration Hub's database could not be reached. "
            + "Please ensure the database is online, and that Tasktop Integration Hub's database configuration is correct.";

    public DatabaseNotAvailableException() {
        this(DATABASE_NOT_AVAILABLE_MESSAGE);
    }

    /**
     * Cause is required; a null cause fails immediately with NullPointerException.
     */
    public DatabaseNotAvailableException(final Exception cause) {
        super(DATABASE_NOT_AVAILABLE_MESSAGE, Preconditions.checkNotNull(cause, "Must provide a cause"));
    }

    /**
     * Create a new {@link DatabaseNotAvailableException} with a custom message.
     *
     * @param message
     *            The message to set. Must not be {@code null}.
     */
    protected DatabaseNotAvailableException(final String message) {
        // Null message fails here rather than producing an exception without text.
        super(Preconditions.checkNotNull(message, "Must provide a message"));
    }

}

package com.selvovo.hub.storage.exceptions;

/**
 * Thrown when the database connection settings cannot be accessed.
 */
public class InaccessibleDatabaseConnectionSettingsException extends RuntimeException {
    /**
     * Unchecked wrapper; message comes from the cause.
     */
    private static final long serialVersionUID = 1L;

    public InaccessibleDatabaseConnectionSettingsException(final Exception cause) {
        super(cause);
    }
}

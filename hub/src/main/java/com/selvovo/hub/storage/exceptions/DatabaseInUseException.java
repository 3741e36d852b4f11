package com.selvovo.hub.storage.exceptions;

import com.selvovo.hub.deployment.environment.OnPremiseMessagingException;

/**
 * Exception thrown when the Hub's database is in use by another instance of the application.
 */
@OnPremiseMessagingException
public class DatabaseInUseException extends DatabaseNotAvailableException {
    /**
     * Fixed message, since the holder of leadership is another running instance.
     */
    private static final long serialVersionUID = 1L;

    public DatabaseInUseException() {
        // Caught as DatabaseNotAvailableException by handlers of the broader type.
        super("Tasktop Integration Hub's database is in use by another instance of the application.");
    }
}

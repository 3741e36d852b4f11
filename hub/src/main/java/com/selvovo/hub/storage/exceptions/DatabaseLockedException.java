package com.selvovo.hub.storage.exceptions;

/**
 * Thrown when the Hub's database is locked for maintenance.
 */
public class DatabaseLockedException extends DatabaseNotAvailableException {
    /**
     * Subclass, so handlers for unavailability also catch the locked case.
     */
    private static final long serialVersionUID = 1L;

    public DatabaseLockedException() {
        // Message differs from the base to tell maintenance apart from unreachability.
        super("Tasktop's database is locked for maintenance and cannot be used at this time.");
    }
}

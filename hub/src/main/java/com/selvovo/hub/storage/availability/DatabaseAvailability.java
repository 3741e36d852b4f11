package com.selvovo.hub.storage.availability;

/**
 * Only AVAILABLE permits use; LOCKED cannot be left once set.
 */
public enum DatabaseAvailability {
    /**
     * The database can be used.
     */
    AVAILABLE,

    /**
     * The database cannot be reached.
     */
    UNAVAILABLE,

    /**
     * The database is locked for maintenance and cannot be used.
     */
    LOCKED
}

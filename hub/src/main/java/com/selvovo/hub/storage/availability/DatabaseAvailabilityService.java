package com.selvovo.hub.storage.availability;

import com.selvovo.hub.storage.exceptions.DatabaseNotAvailableException;

/**
 * Read side of database availability for callers that must not change it.
 */
public interface DatabaseAvailabilityService {
    /**
     * Check to see if the current database availability is {@link DatabaseAvailability#AVAILABLE}.
     *
     * @return {@code true} if the database is available, {@code false} if it isn't.
     */
    boolean isAvailable();

    /**
     * Check to see if the database is available.
     *
     * @throws DatabaseNotAvailableException
     *             If the database is unavailable.
     */
    void validateAvailability() throws DatabaseNotAvailableException;
}

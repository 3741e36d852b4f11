package com.selvovo.hub.storage.availability;

/**
 * Read and write access to availability; set may be refused once LOCKED.
 */
public interface DatabaseAvailabilityStateService {
    /**
     * Get the current database availability.
     *
     * @return The current {@link DatabaseAvailability} value.
     */
    DatabaseAvailability get();

    /**
     * Attempt to move the database availability to the newAvailability state.
     *
     * @param newAvailability
     *            The requested {@link DatabaseAvailability}
     * @return {@code true} if the state is now the given availability, {@code false} if the state was
     *         {@link DatabaseAvailability#LOCKED} and could not be changed.
     */
    boolean set(DatabaseAvailability newAvailability);
}

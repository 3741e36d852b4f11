/*
 * Holds the database availability in one atomic reference, starting as AVAILABLE, and serves it
 * both to readers and to writers of the state. isAvailable and validateAvailability read the
 * current value. validateAvailability throws DatabaseLockedException for LOCKED and
 * DatabaseNotAvailableException for UNAVAILABLE. set updates the value atomically and reports
 * whether the requested state took hold.
 */
package com.selvovo.internal.hub.storage.availability;

import com.google.common.base.Preconditions;
import com.selvovo.hub.scope.RefreshOnApplicationRestart;
import com.selvovo.hub.storage.availability.DatabaseAvailability;
import com.selvovo.hub.storage.availability.DatabaseAvailabilityService;
import com.selvovo.hub.storage.availability.DatabaseAvailabilityStateService;
import com.selvovo.hub.storage.exceptions.DatabaseLockedException;
import com.selvovo.hub.storage.exceptions.DatabaseNotAvailableException;

import java.util.concurrent.atomic.AtomicReference;

import org.springframework.stereotype.Component;

@Component
@RefreshOnApplicationRestart
public class DefaultDatabaseAvailabilityService implements DatabaseAvailabilityService,
        DatabaseAvailabilityStateService {

    private final AtomicReference<DatabaseAvailability> current = new AtomicReference<>(DatabaseAvailability.AVAILABLE);

    @Override
    public boolean isAvailable() {
        return get() == DatabaseAvailability.AVAILABLE;
    }

    @Override
    public void validateAvailability() {
        switch (get()) {
        case LOCKED:
            throw new DatabaseLockedException();
        case UNAVAILABLE:
            throw new DatabaseNotAvailableException();
        // AVAILABLE reaches this branch and returns without throwing.
        default:
            return;
        }
    }

    @Override
    public DatabaseAvailability get() {
        return current.get();
    }

    @Override
    public boolean set(final DatabaseAvailability newAvailability) {
        Preconditions.checkNotNull(newAvailability, "Must provide a newAvailability");
        // Once locked, the availability is never changed again.
        final DatabaseAvailability result = current.updateAndGet(
                existing -> existing != DatabaseAvailability.LOCKED ? newAvailability : existing);
        // Compares the stored value with the request. For example, starting from LOCKED,
        // set(AVAILABLE) leaves LOCKED in place and returns false, while set(LOCKED) returns true.
        return result == newAvailability;
    }

}

/*
 * Guards database work with a fair read/write lock plus a shared availability state. Ordinary work
 * in execute takes the read lock without waiting and refuses to run, throwing
 * DatabaseLockedException, when the lock is unavailable or the state is LOCKED. executeExclusively
 * sets LOCKED first, turning new readers away, then blocks for the write lock until current
 * readers finish. This class never sets the state back from LOCKED.
 */
package com.selvovo.internal.hub.sql;

import com.google.common.base.Preconditions;
import com.selvovo.hub.scope.RefreshOnApplicationRestart;
import com.selvovo.hub.sql.DatabaseExecutorService;
import com.selvovo.hub.storage.availability.DatabaseAvailability;
import com.selvovo.hub.storage.availability.DatabaseAvailabilityStateService;
import com.selvovo.hub.storage.exceptions.DatabaseLockedException;

import java.util.concurrent.Callable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
@RefreshOnApplicationRestart
public class DefaultDatabaseExecutorService implements DatabaseExecutorService {

    private final ReadWriteLock databaseSettingsReadWriteLock;
    private final DatabaseAvailabilityStateService availability;

    @Inject
    public DefaultDatabaseExecutorService(DatabaseAvailabilityStateService availability) {
        // Fair ordering applies to blocking lock calls such as the writer's lock().
        this(new ReentrantReadWriteLock(true), availability);
    }

    DefaultDatabaseExecutorService(ReentrantReadWriteLock databaseSettingsReadWriteLock,
            DatabaseAvailabilityStateService availability) {
        this.databaseSettingsReadWriteLock = databaseSettingsReadWriteLock;
        this.availability = Preconditions.checkNotNull(availability);

    }

    @Override
    public <T> T execute(Callable<T> callable) {
        Preconditions.checkNotNull(callable, "Must provide a callable");
        Lock readLock = databaseSettingsReadWriteLock.readLock();
        // Fails immediately instead of waiting when a writer holds the lock.
        if (!readLock.tryLock()) {
            throw new DatabaseLockedException();
        }
        try {
            // refuse to run while the database is locked for exclusive access
            if (availability.get() == DatabaseAvailability.LOCKED) {
                throw new DatabaseLockedException();
            } else {
                return SqlCheckedExecutor.call(callable);
            }
        } finally {
            // Released in finally so a throwing callable cannot leave the read lock held and block
            // the writer.
            readLock.unlock();
        }
    }

    @Override
    public void executeExclusively(Runnable runnable) {
        Preconditions.checkNotNull(runnable, "Must provide a runnable");

        // lock down reads from the database
        availability.set(DatabaseAvailability.LOCKED);

        // only let one write occur at a time and exclude reads from occurring
        Lock writeLock = databaseSettingsReadWriteLock.writeLock();
        try {
            writeLock.lock();
            runnable.run();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * On success returns the read lock still held; the caller must unlock it.
     */
    public Lock lockForRead() throws DatabaseLockedException {
        Lock readLock = databaseSettingsReadWriteLock.readLock();
        if (readLock.tryLock()) {
            if (availability.get() != DatabaseAvailability.LOCKED) {
                return readLock;
            } else {
                // allow the readLock to be taken at a later time
                readLock.unlock();
            }
        }

        // Thrown both when the read lock was unavailable and when the state was LOCKED.
        throw new DatabaseLockedException();
    }

}

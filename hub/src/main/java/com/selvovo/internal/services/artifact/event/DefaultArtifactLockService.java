/*
 * Gives threads that process artifact events mutual exclusion per artifact handle. A thread must
 * first call enableLockAcquisitionForCurrentThread. Each lock call then finds or creates a shared
 * ReentrantLock for the handle and takes a reference to it under the monitor. It acquires the lock
 * outside the monitor and records the handle under the event id. release unlocks every handle
 * recorded for the event, forgets entries nobody references any more, and deactivates the thread.
 * An event's first lock blocks, but later ones fail fast with ArtifactLockUnavailableException and
 * mark a meter.
 */
package com.selvovo.internal.services.artifact.event;

import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.metrics.Meter;
import com.selvovo.metrics.MetricsName;
import com.selvovo.metrics.MetricsService;
import com.selvovo.services.artifact.event.ArtifactLockService;
import com.selvovo.services.exceptions.ArtifactLockUnavailableException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class DefaultArtifactLockService implements ArtifactLockService {
    
    private static final String METRIC_NAME_LOCK_UNAVAILABLE = "lockUnavailable";
    
    //a wrapper for ReentrantLock so that we can reuse the exact lock instance which has been/is being referenced by
    //calling threads, when an incomming thread re-requests the lock
    //By doing this, we can unreference and remove the lock from the handleToLock map when calling unlock
    //without risking subsequent calls to lock with the same artifactHandle, persisting on a new ReentrantLock instance,
    //and thus outside of any locks held
    static class ArtifactLock {
        
        /**
         * One instance is shared by every thread that locks the same handle, for as long as the
         * entry stays in handleToLock.
         */
        ReentrantLock lock = new ReentrantLock();
        
        /**
         * Counts threads that hold this lock or have been handed it and are about to lock it; it
         * is incremented only under the monitor.
         */
        AtomicLong referenceCount = new AtomicLong();

        void reference() {
            referenceCount.incrementAndGet();
        }
        
        /**
         * When the event already holds another artifact lock, tryLock is used so the thread never
         * waits while holding locks, and two events cannot wait on each other forever.
         */
        void lock(boolean eventHasLocks) {
            if(eventHasLocks) {
                if(!lock.tryLock()) {
                    throw new ArtifactLockUnavailableException();
                }
            } else {
                lock.lock();
            }
        }
        
        /**
         * ReentrantLock.unlock throws IllegalMonitorStateException unless the calling thread owns
         * the lock; returns true while other references remain.
         */
        boolean unlockAndDereference() {
            lock.unlock();
            return dereference();
        }
        
        /**
         * Returns true while some other thread still references the lock.
         */
        boolean dereference() {
            return referenceCount.decrementAndGet() != 0;
        }
    }
    
    /**
     * Guards handleToLock, eventIdToLockedArtifactHandles and activeThreads; it is never held
     * while waiting on an artifact lock.
     */
    private final Object monitor = new Object();
    
    /**
     * An entry lives while its reference count is above zero, so it exists for handles that are
     * only being waited on as well as held ones.
     */
    private final Map<ArtifactHandle, ArtifactLock> handleToLock = new HashMap<>();

    /**
     * Holds only handles whose lock has actually been acquired, keyed by event id.
     */
    private final HashMultimap<String, ArtifactHandle> eventIdToLockedArtifactHandles = HashMultimap.create();
    
    /**
     * Threads currently allowed to take locks; each is added by
     * enableLockAcquisitionForCurrentThread and removed by release.
     */
    private final Set<Thread> activeThreads = new HashSet<>();
    
    private final Meter lockUnavailable;
    
    @Inject
    protected DefaultArtifactLockService(MetricsService metricsService) {
        lockUnavailable = Preconditions.checkNotNull(metricsService).meter(MetricsName.name(ArtifactLockService.class, METRIC_NAME_LOCK_UNAVAILABLE));
    }

    @Override
    public void lock(ArtifactEvent event, ArtifactHandle artifactHandle) {
        Preconditions.checkNotNull(event, "Must provide an event");
        Preconditions.checkNotNull(artifactHandle, "Must provide an artifactHandle");

        ArtifactLock artifactLock;
        boolean eventHasLocks;
        
        synchronized (monitor) {
            
            // Throws IllegalStateException when the thread was not enabled.
            checkCurrentThreadActive();

            Set<ArtifactHandle> existingLockedHandles = eventIdToLockedArtifactHandles.get(event.getId());
            // A repeat request for a handle the event already holds returns without a new
            // reference or reentrant hold, so the single unlock in release balances it.
            if (handleIsAlreadyLocked(existingLockedHandles, artifactHandle)) {
                return;
            }
            // Decides blocking versus fail-fast: false for the event's first handle, true
            // afterwards.
            eventHasLocks = existingLockedHandles != null && !existingLockedHandles.isEmpty();

            artifactLock = handleToLock.get(artifactHandle);
            if(artifactLock == null) {
                artifactLock = new ArtifactLock();
                handleToLock.put(artifactHandle, artifactLock);
            }
            
            // The reference is taken before the monitor is left, so a concurrent release dropping
            // its own reference cannot remove this entry, and later requesters get the same lock
            // instance.
            artifactLock.reference();
        }
        
        try {
            // Waiting happens outside the monitor because release needs the monitor to free the
            // lock being waited on; waiting inside it would deadlock.
            artifactLock.lock(eventHasLocks);
        } catch(ArtifactLockUnavailableException e) {
            lockUnavailable.mark();
            
            //don't keep the lock around
            synchronized(monitor) {
                // Only the reference is dropped here; the lock was never acquired, so there is
                // nothing to unlock.
                boolean referenced = artifactLock.dereference();
                if(!referenced) {
                    handleToLock.remove(artifactHandle);
                }
            }
            throw e;
        }

        synchronized (monitor) {
            // Recorded only after acquisition, so release unlocks only locks this event actually
            // holds.
            eventIdToLockedArtifactHandles.put(event.getId(), artifactHandle);
        }
    }

    public boolean isLocked(ArtifactHandle artifactHandle) {
        Preconditions.checkNotNull(artifactHandle, "Must provide an artifactHandle");
        
        synchronized (monitor) {
            // Also true while a thread is merely waiting for the handle, since the entry exists
            // from the moment it is referenced.
            return handleToLock.containsKey(artifactHandle);
        }
    }
   
    private boolean handleIsAlreadyLocked(@Nullable Set<ArtifactHandle> lockedHandlesForEvent,
            ArtifactHandle artifactHandle) {
        return lockedHandlesForEvent != null && lockedHandlesForEvent.contains(artifactHandle);
    }
    
    void enableLockAcquisitionForCurrentThread() {
        synchronized(monitor) {
            // Fails if the thread is already enabled, so each enable must be followed by a release
            // before the next one.
            Preconditions.checkState(activeThreads.add(Thread.currentThread()));
        }
    }

    void release(ArtifactEvent event) {
        Preconditions.checkNotNull(event);
        synchronized (monitor) {
            
            checkCurrentThreadActive();
            activeThreads.remove(Thread.currentThread());
            
            // Returns the event's handles and forgets them; the set is empty if the event locked
            // nothing.
            Set<ArtifactHandle> artifactHandles = eventIdToLockedArtifactHandles.removeAll(event.getId());
            for(ArtifactHandle artifactHandle : artifactHandles) {
                
                ArtifactLock lockEntry = handleToLock.get(artifactHandle);
                if(lockEntry != null) {
                    // Because ReentrantLock requires its owner to unlock, release must run on the
                    // thread that took the event's locks.
                    boolean referenced = lockEntry.unlockAndDereference();
                    
                    //don't keep the lock tracked by handleToLock if no other thread has it locked or is about to lock it
                    if(!referenced) {
                        handleToLock.remove(artifactHandle);
                    }
                }
            }
        }
    }
    
    protected void checkCurrentThreadActive() {
        Preconditions.checkState(activeThreads.contains(Thread.currentThread()),
                "Artifact locks may only be aquired while processing artifact events");
    }
}

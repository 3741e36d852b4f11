/*
 * Acquiring creates a latch for the event, waits up to ten minutes for earlier processing of it,
 * then marks processing started for the target collection. Release removes that latch and unblocks
 * waiters, so callers pair each acquire with a release using the same event and collection id.
 */
package com.selvovo.internal.hub.sync.services;

import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.internal.hub.sync.services.ArtifactEventLatches.ArtifactEventLatch;

import java.time.Duration;

/**
 * Allows threads synchronized on the same artifact in the context of an 
 * {@link Integration} to create the target artifact sequentially.
 */
class SynchronizationCreationLocks {

    static final Duration TIMEOUT = Duration.ofMinutes(10);
    private final ArtifactEventLatches latches = new ArtifactEventLatches();

    public void acquireCreationLock(ArtifactEvent event, String targetCollectionId) {
        ArtifactEventLatch latch = latches.createEventLatch(event);
        awaitProcessingCompletedWithTimeout(latch);
        latches.startProcessing(targetCollectionId, event, latch);
    }

    private void awaitProcessingCompletedWithTimeout(ArtifactEventLatch latch) {
        // A false result means the wait timed out; throwing here keeps startProcessing from
        // running without the lock.
        boolean completedWithoutTimeout = latch.awaitProcessingCompleted(getTimeout());
        if (! completedWithoutTimeout) {
            throw new SynchronizationCreationLockUnavailableException();
        }
    }

    /**
     * Non-private and non-final, so a subclass can supply a different wait.
     */
    Duration getTimeout() {
        return TIMEOUT;
    }

    public void releaseCreationLock(ArtifactEvent event, String targetCollectionId) {
        latches.removeLatchAndUnblockWaiters(event, targetCollectionId);
    }

}

/*
 * Orders event processing per collection: an event created after the earliest ongoing processing
 * start in its collection gets a latch that holds it back until that processing ends. Callers
 * create a latch for each event, call startProcessing when work on it begins, wait on the latch,
 * and call removeLatchAndUnblockWaiters when done. Two tables, keyed by collection id and event,
 * hold the latches currently processing and the ones still waiting. Every read and write of those
 * tables happens under one shared lock.
 */
package com.selvovo.internal.hub.sync.services;

import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.executor.CheckedExecutor;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Tracks events being processed per collection so that events created after the earliest processing start wait
 * until that processing is finished.
 */
class ArtifactEventLatches {

    static class ArtifactEventLatch {
        private final ArtifactEvent event;
        private final CountDownLatch countDownLatch;
        @Nullable
        private Instant processingStartTime;

        /**
         * A blocked latch starts with a count of one and is released by a single countDown; an
         * unblocked one starts at zero, so waiting on it returns at once.
         */
        private ArtifactEventLatch(ArtifactEvent event, boolean isBlockedByProcessingEvent) {
            this.event = event;
            this.countDownLatch = new CountDownLatch(isBlockedByProcessingEvent ? 1 : 0);
        }
        
        /**
         * Returns false if the timeout elapses while the latch is still blocked, and true once it
         * has been released.
         */
        boolean awaitProcessingCompleted(Duration timeout) {
            return CheckedExecutor.call(() -> countDownLatch.await(timeout.toNanos(), TimeUnit.NANOSECONDS));
        }

        /**
         * Counts down only when the given collection is the event's own collection, the key under
         * which it was stored in the waiting table.
         */
        private void unblockWaiter(String collectionId) {
            if (event.getCollectionId().equals(collectionId)) {
                countDownLatch.countDown();
            }
        }

        private void startProcessing(Clock clock) {
            // A latch may start processing only once; a second call fails with
            // IllegalStateException.
            checkState(processingStartTime == null);
            processingStartTime = clock.instant();
        }

        private Instant getEventCreationTime() {
            return event.getCreated();
        }

        @Nullable
        private Instant getProcessingStartTime() {
            return processingStartTime;
        }
    }

    private final Object lock = new Object();
    private final Table<String, ArtifactEvent, ArtifactEventLatch> blockingLatches = HashBasedTable.create();
    private final Table<String, ArtifactEvent, ArtifactEventLatch> blockedLatches = HashBasedTable.create();

    ArtifactEventLatch createEventLatch(ArtifactEvent event) {
        synchronized (lock) {
            // When the collection has no processing latch, the reference time is the current
            // instant, so the event is blocked only if it was created after now.
            boolean isBlockedByProcessingEvent = event.getCreated().isAfter(earliestProcessingStart(event.getCollectionId()));
            ArtifactEventLatch latch = new ArtifactEventLatch(event, isBlockedByProcessingEvent);
            if(isBlockedByProcessingEvent) {
                blockedLatches.put(event.getCollectionId(), event, latch);
            }
            return latch;
        }
    }

    void startProcessing(String targetCollectionId, ArtifactEvent event, ArtifactEventLatch latch) {
        synchronized (lock) {
            latch.startProcessing(getClock());
            blockingLatches.put(targetCollectionId, event, latch);
        }
    }
    
    Clock getClock() {
        return Clock.systemUTC();
    }

    void removeLatchAndUnblockWaiters(ArtifactEvent event, String targetCollectionId) {
        synchronized (lock) {
            Optional<ArtifactEventLatch> latch = Optional.ofNullable(blockingLatches
                    .remove(targetCollectionId, event));
            if(latch.isPresent()) {
                // After removal, the earliest start among the remaining processing latches is
                // recomputed, falling back to the current instant. For example, with latches
                // started at t=5 and t=8 and an event created at t=6, removing the first makes the
                // earliest 8, so the t=6 event is released.
                Instant earliestProcessingStartInCollection = earliestProcessingStart(targetCollectionId);
                if (processingStartedBefore(latch.get(),
                        earliestProcessingStartInCollection)) {
                    unblockExpiredLatches(earliestProcessingStartInCollection, targetCollectionId);
                }
            }
        }
    }

    private boolean processingStartedBefore(ArtifactEventLatch latch, Instant earliestProcessingStart) {
        Instant processingStartTime = latch.getProcessingStartTime();
        return processingStartTime != null && processingStartTime.isBefore(earliestProcessingStart);
    }

    private void unblockExpiredLatches(Instant earliestProcessingStart, String targetCollectionId) {
        synchronized (lock) {
            getExpiredLatches(earliestProcessingStart, targetCollectionId).forEach(e -> {
                e.getValue().unblockWaiter(targetCollectionId);
                // Released latches leave the waiting table, so they are not counted down or
                // matched again.
                blockedLatches.remove(targetCollectionId, e.getKey());
            });
        }
    }

    private List<Map.Entry<ArtifactEvent, ArtifactEventLatch>> getExpiredLatches(Instant earliestProcessingStart, String collectionId) {
        synchronized (lock) {
            return blockedLatches.row(collectionId).entrySet().stream().filter(e -> e.getValue().getEventCreationTime().isBefore(earliestProcessingStart))
            .collect(Collectors.toList());
        }
    }

    private Instant earliestProcessingStart(String collectionId) {
        synchronized (lock) {
            return blockingLatches.row(collectionId).entrySet().stream()
                    .map(Map.Entry::getValue)
                    .map(ArtifactEventLatch::getProcessingStartTime)
                    .filter(Objects::nonNull)
                    .min(Comparator.comparing(Function.identity()))
                    .orElse(Instant.now());
        }
    }
}

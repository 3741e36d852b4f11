/*
 * Tracks the progress of one task as work done out of a total, with start and completion times.
 * start may be called once and returns a Progress handle; the handle updates the tracker's shared
 * counters, is closed once to mark completion, and can hand out subtask trackers until then.
 */
package com.selvovo.internal.hub.executor;

import static com.google.common.base.Preconditions.checkArgument;

import com.selvovo.hub.executor.Progress;
import com.selvovo.hub.executor.ProgressTracker;

import java.time.Instant;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class DefaultProgressTracker extends ProgressTracker {

    class DefaultTrackedProgress implements Progress {

        @Override
        public void incrementWorkCompleted(int work) {
            checkArgument(work > 0, "work must be positive");
            // Clamps the sum to totalWork, so with total 10, done 8 and an increment of 5 the
            // count becomes 10; increments after close stay capped too.
            workCompleted.accumulateAndGet(work, (a, b) -> Math.min(a + b, totalWork));
        }

        @Override
        public void close() {
            // A second close throws; a first close stamps the time and sets the work to the total.
            if (!completed.compareAndSet(null, Instant.now())) {
                throw newProgressCompletedException();
            }
            workCompleted.set(totalWork);
        }

        @Override
        public ProgressTracker trackSubtask(int work) {
            checkArgument(work > 0L, "work must be positive");
            if (completed.get() != null) {
                throw newProgressCompletedException();
            }
            return new SubtaskProgressTracker(this, work);
        }

        private IllegalStateException newProgressCompletedException() {
            return new IllegalStateException("progress is already completed");
        }
    }

    private final AtomicReference<Instant> started = new AtomicReference<>();
    private final AtomicReference<Instant> completed = new AtomicReference<>();

    protected int totalWork;
    protected final AtomicInteger workCompleted = new AtomicInteger();

    @Override
    public Progress start(int totalWork) {
        // Zero total work is allowed.
        checkArgument(totalWork >= 0L, "totalWork must be non-negative");
        // Only the first start succeeds; later ones throw even after completion.
        if (!started.compareAndSet(null, Instant.now())) {
            throw new IllegalStateException("progress is already started");
        }
        this.totalWork = totalWork;
        return createProgress();
    }

    @Override
    public Optional<Instant> started() {
        return Optional.ofNullable(started.get());
    }

    @Override
    public Optional<Instant> completed() {
        return Optional.ofNullable(completed.get());
    }

    @Override
    public int getTotalWork() {
        return totalWork;
    }

    @Override
    public int getWorkCompleted() {
        return workCompleted.get();
    }

    /**
     * Overridable hook for the Progress returned by start.
     */
    protected Progress createProgress() {
        return new DefaultTrackedProgress();
    }

}

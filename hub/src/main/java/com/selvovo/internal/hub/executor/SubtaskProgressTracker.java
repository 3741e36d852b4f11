package com.selvovo.internal.hub.executor;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.executor.Progress;
import com.selvovo.hub.executor.ProgressTracker;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A {@link ProgressTracker} that tracks a percentage of the parent progress, but with it's own division of work.
 * 
 */
class SubtaskProgressTracker extends DefaultProgressTracker {
    /**
     * This patter of subclassing is used to ensure that upward messages from the child tracker are appropriately
     * translated to the parent tracker.
     */
    private class SubtaskTrackedProgress extends DefaultTrackedProgress {
        @Override
        public void incrementWorkCompleted(int worked) {
            super.incrementWorkCompleted(worked);
            incrementParent();
        }

        @Override
        public void close() {
            super.close();
            // Tasks are assumed to complete, ensure we increment the specified parent work
            if (parentIncrements.get() < parentWork) {
                int increment = parentWork - parentIncrements.get();
                parentIncrements.set(parentWork);
                parent.incrementWorkCompleted(increment);
            }
        }

        @Override
        public ProgressTracker trackSubtask(int totalChildWork) {
            return new SubtaskProgressTracker(this, totalChildWork);
        }

        /**
         * Converts the child's completed fraction into parent units and forwards only the new
         * part, so the parent is never over-counted.
         */
        private void incrementParent() {
            // No idea whether we will be completing any work if we have no work.
            if (totalWork == 0) {
                return;
            }
            double childPercentage = ((double)workCompleted.get()) / totalWork;
            // Truncated, so for example 3 of 7 child units with parentWork 10 gives 4 parent
            // units, not 4.29.
            int parentTargetComleted = (int)(childPercentage * parentWork);
            int parentIncrement = parentTargetComleted - parentIncrements.get();
            // Only positive steps are sent, so the parent count never goes backwards.
            if (parentIncrement > 0) {
                parent.incrementWorkCompleted(parentIncrement);
                parentIncrements.addAndGet(parentIncrement);
            }
        }
    }

    private final Progress parent;
    private final int parentWork;
    private final AtomicInteger parentIncrements = new AtomicInteger();

    /**
     * parentWork is the share of the parent's work that this subtask accounts for once it
     * finishes.
     */
    public SubtaskProgressTracker(Progress parent, int parentWork) {
        this.parent = checkNotNull(parent);
        this.parentWork = parentWork;
    }

    @Override
    protected Progress createProgress() {
        return new SubtaskTrackedProgress();
    }
}

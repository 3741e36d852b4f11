package com.selvovo.hub.executor;

/**
 * A handle for incremental unit of work completion. As long as the corresponding {@link ProgressTracker} has not moved
 * past the completed state, the work completed by this handle will be shown to the user.
 */
public interface Progress extends AutoCloseable {

    /**
     * Reports an amount of work that has been completed.
     * 
     * @param newWorkCompleted
     *            a non-negative integer value. Must be less than {@link ProgressTracker#getTotalWork() total work}.
     * 
     * @throws IllegalStateException
     *             If this work handle has already been closed.
     */
    void incrementWorkCompleted(int newWorkCompleted);

    /**
     * Closes this handle. After this method is called, this progress is considered to be complete.
     * 
     * @throws IllegalStateException
     *             If this work handle has already been closed.
     */
    @Override
    void close();
    
    /**
     * Returns a progress tracker that corresponds to a portion of this progress' work.
     * 
     * @param workUnitsAllocatedToSubtask
     *            the amount of work units allocated to this work tracker.
     * @return a progress tracker that corresponds to a portion of this progress' work.
     * @throws ArithmeticException
     *             if the subtask work units, added to this progress task's existing total work, would overflow a
     *             signed integer.
     */
    ProgressTracker trackSubtask(int workUnitsAllocatedToSubtask);
}

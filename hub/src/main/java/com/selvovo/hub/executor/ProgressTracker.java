package com.selvovo.hub.executor;

import com.selvovo.internal.hub.executor.DefaultProgressTracker;

import java.time.Instant;
import java.util.Optional;

/**
 * Tracks the completion percentage of a long task.
 */
public abstract class ProgressTracker {

	/**
	 * Creates a progress tracker.
	 * 
	 * @return a new progress tracker.
	 */
	public static ProgressTracker create() {
		// Each call returns a new, independent tracker.
		return new DefaultProgressTracker();
	}

	/**
	 * Creates a work handle that can be used to report some work completed at a time.
	 * 
	 * @param totalWorkUnits
	 *            a positive number that represents the total work to be completed.
	 * 
	 * @throws IllegalStateException
	 *             If this work handle has already been started.
	 */
	public abstract Progress start(int totalWorkUnits);

	/**
	 * Returns the wall-clock Instant at which this progress was started.
	 * 
	 * @return the start time, as an Optional value.
	 */
	public abstract Optional<Instant> started();

	/**
	 * Returns the wall-clock Instant at which this progress was completed.
	 * 
	 * @return the completed time, as an Optional value.
	 */
	public abstract Optional<Instant> completed();

	/**
	 * Returns the total work this progress is expected to do to achieve completion.
	 * 
	 * @return a positive number representing the total units of work this progress is expected to do.
	 */
	public abstract int getTotalWork();

	/**
	 * Returns the total work completed thus far by this progress.
	 * 
	 * @return a non-negative number representing the total units of been completed by the process.
	 */
	public abstract int getWorkCompleted();

}

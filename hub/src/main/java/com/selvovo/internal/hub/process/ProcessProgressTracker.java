/*
 * Copies a running process's ProgressTracker counts into its ScheduledProcess and saves that
 * record in an independent transaction. start schedules a check on the shared executor every ten
 * seconds. Each check saves only when more than ten seconds have passed since the last save and
 * either step count has changed. stop cancels the schedule, sets a stopped flag under the object
 * lock so later runs do nothing, and then reads the future. start must be called before stop,
 * because stop requires a future.
 */
package com.selvovo.internal.hub.process;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessService;
import com.selvovo.hub.transaction.TransactionalExecutor;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessProgressTracker {
	/**
	 * Serves both as the schedule delay and as the minimum gap between saves.
	 */
	private static final Duration INTERVAL = Duration.of(10, ChronoUnit.SECONDS);
	/**
	 * Starts at Instant.MIN so the first check always passes the time test.
	 */
	private final AtomicReference<Instant> lastPersistedInstant = new AtomicReference<>(Instant.MIN);
	private final ScheduledProcessService scheduledProcessService;
	private final TransactionalExecutor transactionalExecutor;
	/**
	 * Holds the latest copy with step counts filled in; setWorkCompleted replaces it rather than
	 * changing it.
	 */
	private final AtomicReference<ScheduledProcess> scheduledProcess;
	private final ProgressTracker progressTracker;
	private final ScheduledExecutorService executorService;
	private final Logger logger = LoggerFactory.getLogger(ProcessProgressTracker.class);
	@Nullable
	private ScheduledFuture<?> future;
	/**
	 * Guarded by this; set by stop so a persist run that begins after the cancel does nothing.
	 */
	private boolean stopped;

	ProcessProgressTracker(ScheduledExecutorService executorService, ScheduledProcessService scheduledProcessService,
			TransactionalExecutor transactionalExecutor, ProgressTracker progressTracker, ScheduledProcess scheduledProcess) {
		this.executorService = checkNotNull(executorService);
		this.scheduledProcessService = checkNotNull(scheduledProcessService);
		this.transactionalExecutor = checkNotNull(transactionalExecutor);
		this.progressTracker = checkNotNull(progressTracker);
		this.scheduledProcess = new AtomicReference<>(checkNotNull(scheduledProcess));
	}

	public void start() {
		synchronized (this) {
			this.stopped = false;
		}
		// The first check runs ten seconds after start, and each later one ten seconds after the
		// previous one ends, because scheduleWithFixedDelay measures from completion.
		this.future = executorService.scheduleWithFixedDelay(() -> persistIfNecessary(), INTERVAL.getSeconds(), INTERVAL.getSeconds(),
				TimeUnit.SECONDS);
	}

	public void stop() {
		checkNotNull(future).cancel(false);
		// Waits for an in-flight persist to finish and keeps later runs from saving.
		synchronized (this) {
			stopped = true;
		}
		waitUntilStopped();
	}

	private void waitUntilStopped() {
		CheckedExecutor.run(() -> {
			try {
				// On a cancelled future this throws CancellationException at once, which is logged
				// at debug and swallowed; other failures go to CheckedExecutor.
				checkNotNull(future).get();
			} catch (CancellationException e) {
				logger.debug("Stopped", e);
			}
		});
	}

	public ScheduledProcess getScheduledProcess() {
		// Refreshes the counts from the progress tracker first, so callers see current steps even
		// between saves.
		setWorkCompleted();
		return scheduledProcess.get();
	}

	public ProgressTracker getProgressTracker() {
		return progressTracker;
	}

	synchronized void persistIfNecessary() {
		if (!stopped && shouldPersist()) {
			setWorkCompleted();
			transactionalExecutor.invokeInIndependentTransaction(() -> {
				scheduledProcessService.update(scheduledProcess.get());
				return null;
			});
			// Set only after the update returns, so the ten-second gap is counted from the end of
			// a save.
			updatePersistedInstant();
		}
	}

	private void setWorkCompleted() {
		scheduledProcess.set(scheduledProcess.get().copy().totalSteps(progressTracker.getTotalWork())
				.completedSteps(progressTracker.getWorkCompleted()).create());
	}

	void updatePersistedInstant() {
		lastPersistedInstant.set(now());
	}

	boolean shouldPersist() {
		// isAfter is strict, so exactly ten seconds after the last save is not yet enough.
		boolean timeElapsed = now().isAfter(lastPersistedInstant.get().plus(INTERVAL));
		boolean workCompletedDifferent = scheduledProcess.get().getCompletedSteps() != progressTracker.getWorkCompleted();
		// An absent total counts as 0: with no stored total, a tracker total of 0 and 5 completed
		// steps on both sides, nothing is saved.
		boolean totalStepsDifferent = scheduledProcess.get().getTotalSteps().orElse(0L).longValue() != progressTracker.getTotalWork();
		return timeElapsed && (workCompletedDifferent || totalStepsDifferent);
	}

	Instant now() {
		return Instant.now();
	}
}

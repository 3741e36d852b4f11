package com.selvovo.services;

import com.google.common.base.Preconditions;
import com.selvovo.hub.exceptions.ExclusiveTaskExecutionException;
import com.selvovo.hub.executor.CheckedExecutor;

import java.text.MessageFormat;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs one exclusive task at a time under a single lock, and refuses new tasks while the shutdown
 * flag is set.
 */
class ExclusiveTaskExecutor {

	private static final Duration DEFAULT_LOCK_TIMEOUT = Duration.ofSeconds(30);

	private final ReentrantLock taskLock;
	private final Duration lockTimeout;
	private final Logger logger;

	private final AtomicBoolean isShuttingDown = new AtomicBoolean();
	
	public ExclusiveTaskExecutor() {
		this(new ReentrantLock(), LoggerFactory.getLogger(ExclusiveTaskExecutor.class), DEFAULT_LOCK_TIMEOUT);
	}

	ExclusiveTaskExecutor(ReentrantLock taskLock, Logger logger, Duration lockTimeout) {
		this.taskLock = Preconditions.checkNotNull(taskLock);
		this.logger = Preconditions.checkNotNull(logger);
		this.lockTimeout = Preconditions.checkNotNull(lockTimeout);
	}
	
	public void shutdown() {
		isShuttingDown.set(true);
	}

	/**
	 * Fails at once, rather than waiting, when another exclusive task holds the lock.
	 */
	public void tryExecuteTask(Runnable task, String taskDescription) throws IllegalStateException {
		if (tryStartTask(taskDescription)) {
			execute(task);
		} else {
			throw new ExclusiveTaskExecutionException(
					MessageFormat.format("Attempted to {0} while another exclusive task was in progress.",
							taskDescription));
		}
	}

	public void executeTask(Runnable task, String taskDescription) {
		startTask(taskDescription);
		execute(task);
	}

	private boolean tryStartTask(String taskDescription) {
		checkShuttingDown(taskDescription);
		// Not reached once shutdown has begun. The lock is then released only by execute, after
		// the task has run.
		return taskLock.tryLock();
	}

	private void startTask(String taskDescription) {
		boolean locked = false;
		// Waits in lockTimeout slices, 30 seconds by default, and logs a warning after each slice
		// that expires. The shutdown flag is checked again before every attempt, so a shutdown
		// ends the wait.
		do {
			checkShuttingDown(taskDescription);
			locked = CheckedExecutor.call(() -> taskLock.tryLock(lockTimeout.toMillis(), TimeUnit.MILLISECONDS));
			if (!locked) {
				warnTaskIsBlocking(taskDescription);
			}
		} while (!locked);

		// Once the lock is acquired, we know no tasks can start.
		// We now need to make sure we didn't acquire the lock just before the application was being shut down.
		try {
			checkShuttingDown(taskDescription);
		} catch (ExclusiveTaskExecutionException e) {
			taskLock.unlock();
			throw e;
		}
	}

	private void checkShuttingDown(String taskDescription) {
		if (isShuttingDown.get()) {
			throw new ExclusiveTaskExecutionException(MessageFormat.format(
					"The {0} task could not be started: Tasktop Integration Hub is shutting down", taskDescription));
		}
	}

	void warnTaskIsBlocking(String taskDescription) {
		logger.warn(MessageFormat.format("Waiting to {0}, another exclusive task is in progress", taskDescription));
	}

	/**
	 * The lock is released even if the task throws, so a failed task never blocks later ones.
	 */
	private void execute(Runnable task) {
		try {
			task.run();
		} finally {
			taskCompleted();
		}
	}

	private void taskCompleted() {
		taskLock.unlock();
	}
	
	/**
	 * Clears the flag so the same executor accepts tasks again after a stop.
	 */
	public void shudownComplete() {
		isShuttingDown.set(false);
	}
}

package com.selvovo.internal.services.artifact.event;

import com.google.common.base.Preconditions;
import com.selvovo.hub.exceptions.DatabaseDeadlockException;
import com.selvovo.hub.executor.CheckedExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * We generally do not want to fail the channel on a database deadlock exception, e.g., something else took a lock
 * somewhere and prevented us from obtaining it, causing a deadlock. So just warn and continue.
 */
@Component
class DeadlockSuppressingExecutor {
	/**
	 * With 2, two deadlocks in a row are logged and return empty; the third is thrown with the
	 * earlier two attached as suppressed.
	 */
	private static final int DEFAULT_CONSECUTIVE_EXCEPTIONS_TO_SUPPRESS = 2;
	/**
	 * Not synchronized, so the consecutive count holds only when one thread uses the instance at a
	 * time.
	 */
	private final List<DatabaseDeadlockException> suppressedExceptions = new ArrayList<>();

	private final int consecutiveExceptionsToSuppress;
	private final Logger logger;

	@Inject
	DeadlockSuppressingExecutor() {
		this(LoggerFactory.getLogger(DeadlockSuppressingExecutor.class), DEFAULT_CONSECUTIVE_EXCEPTIONS_TO_SUPPRESS);
	}

	DeadlockSuppressingExecutor(Logger logger, int consecutiveExceptionsToSuppress) {
		this.logger = Preconditions.checkNotNull(logger);
		this.consecutiveExceptionsToSuppress = consecutiveExceptionsToSuppress;
	}

	public <T> Optional<T> execute(Callable<Optional<T>> callable, String onDeadlockLogMessage) {
		try {
			Optional<T> result = callable.call();
			// Any successful call clears the streak, so only consecutive deadlocks count toward
			// the limit.
			reset();
			return result;
		} catch (DatabaseDeadlockException e) {
			propagateIfRepeatedDeadlock(e);
			logWarning(e, onDeadlockLogMessage);
			// Empty signals the caller that the work was skipped, not that it produced no result.
			return Optional.empty();
		} catch (Exception e) {
			throw CheckedExecutor.propagate(e);
		}
	}

	private void logWarning(DatabaseDeadlockException e, String logMessage) {
		logger.warn(logMessage, e);
	}

	private void propagateIfRepeatedDeadlock(DatabaseDeadlockException e) {
		if (suppressedExceptions.size() >= consecutiveExceptionsToSuppress) {
			suppressedExceptions.forEach(e::addSuppressed);
			// Cleared before throwing so the next call starts a new streak.
			reset(); // don't continue trying to suppress
			throw e;
		}
		suppressedExceptions.add(e);
	}

	private void reset() {
		suppressedExceptions.clear();
	}
}

/*
 * Wraps a subclass's transform function in a retry loop for temporary ConnectorException failures,
 * with at most MAX_ATTEMPTS calls in total. Non-temporary errors are rethrown at once. An
 * ApiLimitExceededException that reports a retry delay causes a sleep for that delay before the
 * next attempt. A delay longer than MAX_DELAY_TO_WAIT aborts with an IllegalStateException
 * instead. Without a reported delay, the retry happens immediately.
 */
package com.selvovo.hub.sql.migration;

import com.selvovo.artifacts.exceptions.ApiLimitExceededException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.hub.DurationFormatter;
import com.selvovo.hub.executor.CheckedExecutor;

import java.text.MessageFormat;
import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.Optional;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SqlStorageServiceMigratorTransformer<E extends SqlStorageServiceMigratorEntry> {

	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	static final int MAX_ATTEMPTS = 3;
	static final Duration MAX_DELAY_TO_WAIT = Duration.of(3, ChronoUnit.MINUTES);

	public final Optional<E> transformEntry(final E entry) {
		int attempt = 0;
		while (true) {
			try {
				return transform().apply(entry);
			} catch (final ConnectorException e) {
				// A non-temporary error short-circuits before the counter moves. A temporary one
				// raises attempt to 1, then 2, then 3, so the third failure is rethrown after
				// three calls in total.
				if (!e.isTemporaryFailure() || ++attempt >= MAX_ATTEMPTS) {
					throw e;
				} else {
					final Optional<Duration> delay = getRetryDelay(e);
					// A delay of exactly three minutes is still accepted, because only a value
					// strictly greater than the limit fails.
					if (delay.isPresent() && delay.get().compareTo(MAX_DELAY_TO_WAIT) > 0) {
						throw new IllegalStateException(
								MessageFormat.format(
										"A retryable error occurred during migration but the retry delay of {0} was higher than the maximum allowed delay of {1}.",
										DurationFormatter.format(delay.get()), DurationFormatter.format(MAX_DELAY_TO_WAIT)),
								e);
					} else {
						logRetry(attempt, delay, e);
						// An empty delay skips the sleep, so the next attempt starts at once.
						delay.ifPresent(d -> sleep(d.toMillis()));
					}
				}
			}
		}
	}

	protected abstract Function<E, Optional<E>> transform();

	 /**
	  * Package-private and overridable; it goes through CheckedExecutor.run because Thread.sleep
	  * throws a checked exception.
	  */
	 void sleep(long millis) {
		CheckedExecutor.run(() -> Thread.sleep(millis));
	}

	private void logRetry(int attempt, Optional<Duration> delay, Exception e) {
		if (delay.isPresent()) {
			logger.trace(MessageFormat.format(
					"Migration of entry failed with a temporary error on attempt {0} out of {1}. Retrying after {2}.", attempt,
					MAX_ATTEMPTS, DurationFormatter.format(delay.get())), e);
		} else {
			logger.trace(
					MessageFormat.format("Migration of entry failed with a temporary error on attempt {0} out of {1}. Retrying...",
							attempt, MAX_ATTEMPTS),
					e);
		}
	}

	/**
	 * Only an ApiLimitExceededException that has a retry delay yields a value, converted from
	 * seconds, for example 90 to PT1M30S.
	 */
	private Optional<Duration> getRetryDelay(ConnectorException e) {
		if (e instanceof ApiLimitExceededException) {
			return Optional.of(ApiLimitExceededException.class.cast(e))
					.filter(ApiLimitExceededException::hasRetryDelay)
					.map(ApiLimitExceededException::getRetryDelayInSeconds)
					.map(s -> Duration.of(s, ChronoUnit.SECONDS));
		} else {
			return Optional.empty();
		}
	}

}

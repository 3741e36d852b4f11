/*
 * Works out new schedule times for stored events and writes the entries back. A retry after a
 * lock-unavailable cause only moves the schedule by a short delay. Any other cause also counts the
 * attempt, stamps the last attempt as now, and takes its delay from the strategy using the
 * processing count and any API limit hint. A stopped event is counted and pushed to the maximum
 * delay, and a prioritized event is moved to a short delay only if it is scheduled more than a
 * minute ahead. Only the retry path tolerates an entry that no longer exists.
 */
package com.selvovo.internal.services.artifact.event;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.exceptions.ApiLimitExceededException;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageService;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.services.exceptions.ProcessingLockUnavailableException;

import java.text.MessageFormat;
import java.time.Instant;
import java.util.Date;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * This bean is responsible for applying a scheduling policy to artifact events.
 * 
 */
@Component
public class ArtifactEventScheduler {

	/**
	 * One day, which is 86,400,000 ms; the upper bound for a retry hint from an API limit.
	 */
	private static final long MAXIMUM_API_LIMIT_EXCEEDED_RETRY_DELAY = TimeUnit.DAYS.toMillis(1L);

	private final ProcessingDelayStrategy processingDelayStrategy;
	private final ArtifactEventStorageService artifactEventStorageService;

	private final Logger logger;

	@Inject
	ArtifactEventScheduler(
			ProcessingDelayStrategy processingDelayStrategy,
			ArtifactEventStorageService artifactEventStorageService) {
		// Supplies the class logger; the other constructor takes the logger as a parameter.
		this(processingDelayStrategy, artifactEventStorageService, LoggerFactory.getLogger(ArtifactEventScheduler.class));
	}

	ArtifactEventScheduler(
			ProcessingDelayStrategy processingDelayStrategy,
			ArtifactEventStorageService artifactEventStorageService,
			Logger logger) {
		this.processingDelayStrategy = checkNotNull(processingDelayStrategy);
		this.artifactEventStorageService = checkNotNull(artifactEventStorageService);
		this.logger = checkNotNull(logger);
	}

	/**
	 * Schedules an event for retry.
	 */
	public void scheduleEventRetry(ArtifactEventStorageEntry artifactEventEntry, RuntimeException cause) {
		checkNotNull(artifactEventEntry);
		checkNotNull(cause);
		final ArtifactEventStorageEntry rescheduledEntry;

		// The processing count and last attempt stay unchanged for a lock-unavailable cause.
		if (cause instanceof ProcessingLockUnavailableException) {
			final long processingDelay = this.processingDelayStrategy.calculateShortProcessingDelay();
			rescheduledEntry = artifactEventEntry.withScheduleTime(processingDelay, TimeUnit.MILLISECONDS);
		} else {
			// The delay is computed from the entry's count before the increment on the next line.
			final long processingDelay = computeProcessingDelayInMilliseconds(artifactEventEntry, cause);
			rescheduledEntry = artifactEventEntry.incrementProcessingCount().withLastAttempt(Instant.now()).
				withScheduleTime(processingDelay, TimeUnit.MILLISECONDS);
		}
		updateEventWithExceptionHandled(rescheduledEntry);
	}

	/**
	 * Counts the attempt and schedules the event with the maximum scheduling delay.
	 */
	public void scheduleEventStopped(ArtifactEventStorageEntry artifactEventEntry) {
		checkNotNull(artifactEventEntry);
		final ArtifactEventStorageEntry rescheduledEntry = artifactEventEntry.incrementProcessingCount().
			withLastAttempt(Instant.now()).withScheduleTime(ArtifactEventStorageEntry.SCHEDULING_DELAY_MAX_MILLIS,
					TimeUnit.MILLISECONDS);

		// Unlike the retry path, a NotFoundException from update propagates to the caller.
		artifactEventStorageService.update(rescheduledEntry);
	}

	/**
	 * Schedules an event at the highest priority allowed by the scheduler
	 */
	public void scheduleEventPrioritized(ArtifactEventStorageEntry artifactEventEntry) {
		checkNotNull(artifactEventEntry);
		// The comparison is strict. For example, an entry due in 30 seconds is left alone, while
		// one due in 5 minutes is moved to a short delay; nothing is written when it is left
		// alone.
		if (artifactEventEntry.getScheduleTime().after(oneMinuteFromNow())) {
			final long processingDelay = this.processingDelayStrategy.calculateShortProcessingDelay();
			final ArtifactEventStorageEntry restartedEntry = artifactEventEntry.withScheduleTime(processingDelay,
					TimeUnit.MILLISECONDS);
			artifactEventStorageService.update(restartedEntry);
		}

	}

	private void updateEventWithExceptionHandled(ArtifactEventStorageEntry artifactEventEntry) {
		try {
			artifactEventStorageService.update(artifactEventEntry);
		} catch (NotFoundException e) {
			logger.trace(MessageFormat.format("Cannot reschedule event {0} because the event no longer exists",
				artifactEventEntry.getArtifactEvent()), e);
		}
	}

	private Date oneMinuteFromNow() {
		return new Date(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1));
	}

	// an API limit retry hint, capped at one day, is passed on to the delay strategy
	long computeProcessingDelayInMilliseconds(ArtifactEventStorageEntry artifactEventEntry, RuntimeException cause) {
		// Yields a value only for an ApiLimitExceededException that carries a retry delay. For
		// example, 120 s becomes 120,000 ms, while 200,000 s becomes 200,000,000 ms and is capped
		// to 86,400,000. Any other cause yields empty.
		Optional<Long> retryHint = Optional.of(cause)
				.filter(ApiLimitExceededException.class::isInstance)
				.map(ApiLimitExceededException.class::cast)
				.filter(ApiLimitExceededException::hasRetryDelay)
				.map(ApiLimitExceededException::getRetryDelayInSeconds)
				.map(TimeUnit.SECONDS::toMillis)
				.map(hint -> Math.min(MAXIMUM_API_LIMIT_EXCEEDED_RETRY_DELAY, hint));

		return this.processingDelayStrategy.calculateProcessingDelay(
			artifactEventEntry.getProcessingCount(), retryHint);
	}
}

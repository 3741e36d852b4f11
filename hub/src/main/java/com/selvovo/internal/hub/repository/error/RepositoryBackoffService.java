/*
 * Records, per repository handle, the instant until which a backoff lasts, and answers whether
 * that backoff is still in effect. registerBackoff derives the end time from an optional hint,
 * which defaults to five minutes and is capped at one hour, then stores and logs it.
 * isBackoffInEffect compares the stored time with the current time.
 */
package com.selvovo.internal.hub.repository.error;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.ArtifactRepositoryHandle;

import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class RepositoryBackoffService {

	private static final Duration DEFAULT_BACKOFF_DURATION = Duration.ofMinutes(5);
	private static final Duration MAXIMUM_BACKOFF_DURATION = Duration.ofHours(1);

	/**
	 * Concurrent map; registration and the scheduled replacer reach it from
	 * different threads.
	 */
	private final Map<ArtifactRepositoryHandle, Instant> backoffEndTimes = new ConcurrentHashMap<>();
	private final Duration defaultBackoffDuration;
	private final RepositoryBackoffLogger logger;

	@Inject
	RepositoryBackoffService(RepositoryBackoffLogger logger) {
		this(DEFAULT_BACKOFF_DURATION, logger);
	}

	public RepositoryBackoffService(Duration defaultBackoffDuration, RepositoryBackoffLogger logger) {
		this.defaultBackoffDuration = checkNotNull(defaultBackoffDuration);
		this.logger = checkNotNull(logger);
	}

	public void registerBackoff(ArtifactRepositoryHandle repository, Optional<Duration> backoffDurationHint) {
		checkNotNull(repository);
		checkNotNull(backoffDurationHint);
		Instant backoffEndTime = computeBackoffEndTime(backoffDurationHint);
		// A new registration overwrites any earlier end time for the handle, even a later one.
		backoffEndTimes.put(repository, backoffEndTime);
		logger.logBackoff(repository, backoffEndTime);
	}

	public boolean isBackoffInEffect(ArtifactRepositoryHandle repository) {
		checkNotNull(repository);
		// A handle that was never registered, or whose end time is not after now, is reported as
		// out of backoff.
		return Optional.ofNullable(backoffEndTimes.get(repository))
				.filter(this::isInTheFuture)
				.isPresent();
	}

	private boolean isInTheFuture(Instant time) {
		return time.isAfter(Instant.now());
	}

	private Instant computeBackoffEndTime(Optional<Duration> backoffDurationHint) {
		return Instant.now().plus(computeBackoffDuration(backoffDurationHint));
	}

	Duration computeBackoffDuration(Optional<Duration> backoffDurationHint) {
		Duration backoffDuration = backoffDurationHint.orElse(defaultBackoffDuration);
		// Hints at or above the maximum are cut to it. A 90-second hint stays 90 seconds, a 2-hour
		// hint becomes 1 hour, and no hint gives the default.
		backoffDuration = backoffDuration.compareTo(MAXIMUM_BACKOFF_DURATION) < 0
				? backoffDuration
				: MAXIMUM_BACKOFF_DURATION;
		return backoffDuration;
	}

}

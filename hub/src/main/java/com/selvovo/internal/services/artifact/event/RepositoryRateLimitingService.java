package com.selvovo.internal.services.artifact.event;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.repository.RepositoryRateLimitingStyle;
import com.selvovo.hub.repository.RepositorySettings;
import com.selvovo.hub.repository.RepositorySettingsRateLimit;
import com.selvovo.hub.repository.RepositorySettingsService;
import com.selvovo.hub.scope.RefreshOnProcessingRestart;
import com.selvovo.metrics.MetricsName;
import com.selvovo.metrics.MetricsService;

import java.time.Duration;
import java.time.Instant;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Service to provide rate limiting functionality based on user and cloud host repository settings.
 */
@Component
@RefreshOnProcessingRestart
class RepositoryRateLimitingService {
	
	static final MetricsName DELAY_METRICS_NAME = MetricsName.name(RepositoryRateLimitingService.class, "repository", "delay");

	private final RepositorySettingsService settingsService;
	
	private final MetricsService metricsService;
	
	/**
	 * The key is the repository paired with a rate limit. A paired rate limit is used as there are multiple rate limits
	 * applicable per repository. This paired value is needed to update the next delay time for the rate limit.
	 */
	private final Map<Entry<ArtifactRepositoryHandle, RepositorySettingsRateLimit>, Instant> nextPermissibleTimes = new HashMap<>();

	/**
	 * A holder of a repository and a Duration used to delay that repository.
	 */
	public static class DelayedRepository {
		private final Duration delay;
		private final ArtifactRepositoryHandle delayedRepository;

		public DelayedRepository(Duration delay, ArtifactRepositoryHandle delayedRepository) {
			this.delay = delay;
			this.delayedRepository = delayedRepository;
		}

		public Duration getDelay() {
			return delay;
		}

		public ArtifactRepositoryHandle getDelayedRepository() {
			return delayedRepository;
		}
	}

	@Inject
	RepositoryRateLimitingService(RepositorySettingsService settingsService, MetricsService metricsService) {
		this.settingsService = checkNotNull(settingsService);
		this.metricsService = checkNotNull(metricsService);
	}

	/**
	 * Computes the necessary rate limiting delay for all provided {@link ArtifactRepositoryHandle}s. For each
	 * repository the user rate limiting and cloud host rate limiting settings are considered.
	 * 
	 * The returned {@link DelayedRepository}s have a non-null and non-negative {@link Duration}.
	 * 
	 * 
	 * @param event - the {@link ArtifactEvent} for which the process is computing rate limiting delays.
	 * @param repositories - the {@link ArtifactRepositoryHandle}s to be used.
	 * @return a list of {@link DelayedRepository}s with a positive delay.
	 */
	public List<DelayedRepository> getAndUpdateRateLimitingDelay(ArtifactEvent event, List<ArtifactRepositoryHandle> repositories) {
		// Only strictly positive delays are kept; a repository that may run now does not appear in
		// the result.
		List<DelayedRepository> delayAndRepo = getApplicableRateLimits(event, repositories).stream() //
				.map(this::toDelayedRepository) //
				.filter(delayedRepo -> !delayedRepo.getDelay().isNegative() && !delayedRepo.getDelay().isZero()) //
				.collect(Collectors.toList());
		// Only the longest delay is recorded, and it is recorded against every given repository,
		// not just the delayed one.
		delayAndRepo.stream() //
				.max(Comparator.comparing(DelayedRepository::getDelay)) //
				.ifPresent(d -> recordDelay(d.getDelay(), repositories));
		return delayAndRepo;
	}

	// collect all relevant rate limits (user and cloud host rate limit)
	private List<Entry<ArtifactRepositoryHandle, RepositorySettingsRateLimit>> getApplicableRateLimits(
			ArtifactEvent event, List<ArtifactRepositoryHandle> repositories) {
		return repositories.stream() //
				.flatMap(this::toRepositoryWithRateLimits) //
				.filter(repositoryWithRateLimit -> !RepositoryRateLimitingStyle.NONE
						.equals(repositoryWithRateLimit.getValue().getRateLimitingStyle())) //
				.filter(repositoryWithRateLimit -> isApplicable(repositoryWithRateLimit.getValue(), event)) //
				.collect(Collectors.toList());
	}

	// get both the user and cloud host rate limit for the given repository.
	private Stream<Entry<ArtifactRepositoryHandle, RepositorySettingsRateLimit>> toRepositoryWithRateLimits(
			ArtifactRepositoryHandle repository) {
		RepositorySettings settings = settingsService.retrieveOrDefaults(repository);
		// Each repository yields two candidates, so it can appear twice in the result when both
		// limits apply.
		return Stream.of(//
				Map.entry(repository, settings.getUserRateLimit()), //
				Map.entry(repository, settings.getCloudHostRateLimit()));
	}

	private DelayedRepository toDelayedRepository(
			Entry<ArtifactRepositoryHandle, RepositorySettingsRateLimit> repositoryWithRateLimit) {
		// delay is guaranteed to be non-null
		Duration delay = getAndUpdateDelay(repositoryWithRateLimit);
		return new DelayedRepository(delay, repositoryWithRateLimit.getKey());
	}

	private Duration getAndUpdateDelay(
			Entry<ArtifactRepositoryHandle, RepositorySettingsRateLimit> repositoryWithRateLimit) {
		// Reading and advancing the next time is one atomic step, so two concurrent callers get
		// delays one interval apart.
		synchronized (nextPermissibleTimes) {
			Instant now = now();
			Optional<Instant> optionalNextPermissibleTime = Optional.ofNullable(nextPermissibleTimes.get(repositoryWithRateLimit));
			if (optionalNextPermissibleTime.isEmpty()) {
				// The first call for a pair runs at once and books the next slot at now plus the
				// interval.
				setNewNextPermissibleTime(repositoryWithRateLimit, now, now);
				return Duration.ZERO;
			}
			Instant nextPermissibleTime = optionalNextPermissibleTime.get();
			// The slot is advanced before the delay is returned, so every call reserves a slot,
			// even one with zero delay.
			setNewNextPermissibleTime(repositoryWithRateLimit, now, nextPermissibleTime);
			if (nextPermissibleTime.isAfter(now)) {
				// the next permissible time is in the future: wait for it.
				return Duration.between(now(), nextPermissibleTime);
			} else {
				// the next permissible time is in the past: executed immediately.
				return Duration.ZERO;
			}		
		}
	}

	private void setNewNextPermissibleTime(Entry<ArtifactRepositoryHandle, RepositorySettingsRateLimit> repositoryWithRateLimit,
			Instant now, Instant nextPermissibleTime) {
		nextPermissibleTimes.put(
				repositoryWithRateLimit, 
				computeNewNextPermissibleTime(now, repositoryWithRateLimit.getValue().getRateLimitingInterval(), nextPermissibleTime));
	}
	
	/**
	 * Returns the new permissible time. The assumption is that the repository will be scheduled to execute at this time.
	 */
	private Instant computeNewNextPermissibleTime(Instant now, Duration rateLimitingInterval,
			Instant nextPermissibleTime) {
		// Example with a 10s interval: slot due at 12:00:05 and now 12:00:00 gives 12:00:15; slot
		// due at 11:59:50 gives 12:00:10.
		if (now.isAfter(nextPermissibleTime)) {
			// no delay scheduled so execute immediately.
			return now.plus(rateLimitingInterval);
		} else {
			// extend the execution time by the rate limiting interval.
			return nextPermissibleTime.plus(rateLimitingInterval);
		}
	}

	/**
	 * Package-private so tests can supply a fixed clock.
	 */
	Instant now() {
		return Instant.now();
	}
	
	private boolean isApplicable(RepositorySettingsRateLimit rateLimit, ArtifactEvent event) {
		// ALL applies to every event; LOW_PRIORITY applies only to OBSERVE events; any other style
		// never applies.
		return rateLimit.getRateLimitingStyle() == RepositoryRateLimitingStyle.ALL
				|| rateLimit.getRateLimitingStyle() == RepositoryRateLimitingStyle.LOW_PRIORITY && isLowPriority(event);
	}

	private boolean isLowPriority(ArtifactEvent event) {
		return event.getType().equals(ArtifactEvent.Type.OBSERVE);
	}
	
	private void recordDelay(Duration delay, List<ArtifactRepositoryHandle> repositories) {
		repositories.stream() //
				.map(ArtifactRepositoryHandle::getId) //
				.map(id -> MetricsName.name(DELAY_METRICS_NAME, id)) //
				.forEach(name -> metricsService.histogram(name).update(delay.toNanos()));
	}
}

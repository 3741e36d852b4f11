/*
 * Fetches one artifact through the service for its repository, making up to five attempts and
 * waiting between failed ones. An API-limit error waits for the delay the error carries, or ten
 * seconds if it has none. A temporary connector failure waits ten seconds, and any other connector
 * failure is thrown at once. A not-found error becomes TargetArtifactRemovedException. Each
 * retried failure keeps the previous one as suppressed, so the exception finally thrown carries
 * the whole chain. Waits go through SleeperService, which ignores interrupts for up to the first
 * minute.
 */
package com.selvovo.internal.hub.sync.storage;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.exceptions.ApiLimitExceededException;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.partial.ArtifactProfile;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.internal.hub.sync.services.TargetArtifactRemovedException;

import java.time.Duration;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
/* package */class SafeArtifactRetriever {

	private static final int ATTEMPTS = 5;

	private static final Duration RETRY_DELAY = Duration.ofSeconds(10);
	private static final Duration DELAY_BEFORE_INTERRUPTABLE = Duration.ofMinutes(1);

	private final ArtifactServiceLocator artifactServiceLocator;
	private final SleeperService sleeperService;

	@Inject
	public SafeArtifactRetriever(ArtifactServiceLocator artifactServiceLocator, SleeperService sleeperService) {
		this.artifactServiceLocator = Preconditions.checkNotNull(artifactServiceLocator);
		this.sleeperService = Preconditions.checkNotNull(sleeperService);
	}

	public Artifact retrieveArtifact(ArtifactHandle handle, ArtifactProfile profile)
			throws TargetArtifactRemovedException {

		Optional<RuntimeException> lastException = Optional.empty();
		// The loop ends only by a return or a throw. The fifth attempt skips the wait, so five
		// temporary failures in a row sleep four times, 40 seconds in all, before falling through.
		for (int attempt = 1; attempt <= ATTEMPTS; attempt++) {
			try {
				return attemptRetrieval(handle, profile);
			} catch (ApiLimitExceededException e) {
				lastException = addSupressedException(lastException, e);
				sleepIfNeeded(getApiLimitRetryDelay(e), isLastAttempt(attempt), lastException.get());
			} catch (ArtifactNotFoundException e) {
				throw new TargetArtifactRemovedException(handle.getDisplayString(), e);
			} catch (ConnectorException e) {
				rethrowIfNotTemporary(e);
				lastException = addSupressedException(lastException, e);
				sleepIfNeeded(RETRY_DELAY, isLastAttempt(attempt), lastException.get());
			}
		}
		// lastException is present here, because the loop only falls through after a retried
		// failure has set it.
		throw lastException.get();
	}

	private Artifact attemptRetrieval(ArtifactHandle handle, ArtifactProfile profile) {
		ArtifactService artifactService = artifactServiceLocator.getArtifactService(handle.getRepositoryHandle());
		return artifactService.retrieveArtifact(handle, profile);
	}

	private boolean isLastAttempt(int attempt) {
		return attempt >= ATTEMPTS;
	}

	private Optional<RuntimeException> addSupressedException(Optional<RuntimeException> previousException,
			RuntimeException nextException) {
		// The newest failure wraps the older ones, so the fifth exception suppresses the fourth,
		// which suppresses the third, and so on.
		previousException.ifPresent(e -> nextException.addSuppressed(e));
		return Optional.of(nextException);
	}

	private Duration getApiLimitRetryDelay(ApiLimitExceededException e) {
		if (e.hasRetryDelay()) {
			// A delay of 30 in the exception gives a 30-second wait before the next attempt.
			return Duration.ofSeconds(e.getRetryDelayInSeconds());
		}

		return RETRY_DELAY;
	}

	private void rethrowIfNotTemporary(ConnectorException e) {
		if (!e.isTemporaryFailure()) {
			throw e;
		}
	}

	private void sleepIfNeeded(Duration delay, boolean lastAttempt, RuntimeException cause) {
		if (!lastAttempt) {
			try {
				sleeperService.sleepPartiallyInterruptably(delay, DELAY_BEFORE_INTERRUPTABLE);
			} catch (InterruptedException e) {
				// An interrupt stops the retries, and the last failure rides along on the
				// propagated interruption.
				e.addSuppressed(cause);
				throw CheckedExecutor.propagate(e);
			}
		}
	}
}

/*
 * Turns each newly created application error that carries an ApiLimitExceededException into a
 * backoff registration for the repository named in the exception, passing along the exception's
 * retry delay when it has one.
 */
package com.selvovo.internal.hub.repository.error;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.exceptions.ApiLimitExceededException;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorListener;

import java.time.Duration;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class RepositoryBackoffErrorListener implements ApplicationErrorListener {

	private final RepositoryBackoffService backoffService;

	@Inject
	RepositoryBackoffErrorListener(RepositoryBackoffService backoffService) {
		this.backoffService = checkNotNull(backoffService);
	}

	public void applicationErrorCreated(ApplicationError error) {
		extractApiLimiExceededException(error)
				.ifPresent(this::registerBackoff);
	}

	private Optional<ApiLimitExceededException> extractApiLimiExceededException(ApplicationError error) {
		// A null exception or one of another type gives an empty Optional, so the error is
		// ignored.
		return Optional.ofNullable(error.getException())
				.filter(ApiLimitExceededException.class::isInstance)
				.map(ApiLimitExceededException.class::cast);
	}

	private void registerBackoff(ApiLimitExceededException exception) {
		ArtifactRepositoryHandle repository = exception.getRepositoryHandle();
		// Without a repository handle there is nothing to key the backoff on, so no backoff is
		// registered.
		if (repository != null) {
			backoffService.registerBackoff(repository, extractBackoffDurationHint(exception));
		}
	}

	private Optional<Duration> extractBackoffDurationHint(ApiLimitExceededException exception) {
		// A retry delay of 30 seconds becomes a 30-second hint. Without one the hint is empty and
		// the service applies its default.
		return Optional.of(exception)
				.filter(ApiLimitExceededException::hasRetryDelay)
				.map(e -> Duration.ofSeconds(e.getRetryDelayInSeconds()));
	}

}

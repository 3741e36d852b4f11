/*
 * Writes a debug log entry when a backoff is registered. It looks up the registered repository for
 * the handle so that its label can be shown with the backoff end time.
 */
package com.selvovo.internal.hub.repository.error;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;

import java.text.MessageFormat;
import java.time.Instant;

import javax.inject.Inject;
import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
class RepositoryBackoffLogger {

	private final Provider<ArtifactRepositoryRegistry> repositoryRegistry;
	private final LabelProvider labelProvider;
	private final Logger logger;

	@Inject
	RepositoryBackoffLogger(
			Provider<ArtifactRepositoryRegistry> repositoryRegistry,
			LabelProvider labelProvider) {
		this(repositoryRegistry, labelProvider, LoggerFactory.getLogger(RepositoryBackoffLogger.class));
	}

	RepositoryBackoffLogger(
			Provider<ArtifactRepositoryRegistry> repositoryRegistry,
			LabelProvider labelProvider,
			Logger logger) {
		this.repositoryRegistry = checkNotNull(repositoryRegistry);
		this.labelProvider = checkNotNull(labelProvider);
		this.logger = checkNotNull(logger);
	}

	public void logBackoff(ArtifactRepositoryHandle repositoryHandle, Instant backoffEndTime) {
		// The registry is obtained from the provider on each call, and any one registered
		// repository the handle is for gets logged. If none matches, nothing is logged.
		repositoryRegistry.get().list().stream()
				.filter(repositoryHandle::isFor)
				.findAny()
				.ifPresent(repository -> logBackoff(repository, backoffEndTime));
	}

	private void logBackoff(ArtifactRepository repository, Instant backoffEndTime) {
		// The message is formatted before debug is called, so the formatting cost is paid even
		// when debug logging is off.
		logger.debug(MessageFormat.format("Repository backoff initiated for {0}. Backoff will end at {1}.",
				labelProvider.getLabel(repository),
				backoffEndTime));
	}

}

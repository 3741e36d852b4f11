/*
 * Turns long event processing delays on a rate-limited repository into an application error.
 * Nothing is looked up unless the delay reaches 30 whole minutes. The event's collection and the
 * channel's integration then give the effective change detection settings. An error is raised only
 * if a polling interval is set and the delay exceeds three times it. The new error is submitted as
 * a replacement for errors matching both its type and the repository's context, not as an
 * addition.
 */
package com.selvovo.internal.services.artifact.event;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorPredicates;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.settings.changedetection.EffectiveChangeDetectionSettings;
import com.selvovo.internal.services.error.ApplicationErrorType;
import com.selvovo.services.artifact.event.ChangeDetectionSettingsService;

import java.time.Duration;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * RateLimitNotificationService provides a service to turn significant delays in event processing caused by rate limited
 * connectivity to an artifacts repository into an error notification.
 *
 */
@Component
class RateLimitingNotificationService {
	private final ApplicationErrorService errorService;
    private final HubContextService contextService;
	private final CollectionService collectionService;
	private final ChangeDetectionSettingsService changeDetectionSettingsService;

	@Inject
	RateLimitingNotificationService(ApplicationErrorService errorService,
									HubContextService contextService,
									CollectionService collectionService,
									ChangeDetectionSettingsService changeDetectionSettingsService) {
		this.errorService = errorService;
		this.contextService = contextService;
		this.collectionService = collectionService;
		this.changeDetectionSettingsService = changeDetectionSettingsService;
	}

	void createRateLimitingDelayNotification(Duration delay,
											 ArtifactRepositoryHandle repository,
											 ArtifactEvent event,
											 ArtifactEventChannel channel) {
		// Do nothing if delay is under 30 minutes
		if (delay.toMinutes() < 30L) {
			return;
		}
		try {
			// A NotFoundException from either of these lookups is swallowed, and no error is
			// raised.
			Collection collection = collectionService.retrieve(event.getCollectionId());
			EffectiveChangeDetectionSettings changeDetectionSettings =
				changeDetectionSettingsService.getEffectiveChangeDetectionSettings(channel.getIntegration(), collection);
			createRateLimitingError(repository, delay, changeDetectionSettings);
		} catch (NotFoundException e) {
			// Ignore exception and avoid notification when the collection cannot be found
		}

	}

	private void createRateLimitingError(ArtifactRepositoryHandle repository,
										 Duration delay,
										 EffectiveChangeDetectionSettings settings) {
		// The interval is compared with delay.toMillis(), so it is treated as milliseconds. With
		// 600000 ms, a 40-minute delay (2400000 ms) exceeds 1800000 and raises the error; with
		// 1200000 ms the threshold is 3600000, so it does not. No interval means no error.
		settings.getChangeDetectionPolling().getPollingInterval().ifPresent(p -> {
			HubContext hubContext = contextService.create(repository);
			// Report error if delay is significant (greater than three times the polling interval)
			if (delay.toMillis() > (p * 3)) {
				errorService.replaceApplicationErrors(
						ApplicationErrorPredicates.matchesErrorType(ApplicationErrorType.RATE_LIMITING_DELAYED_NOTIFICATION)
							.and(ApplicationErrorPredicates.matchesCauseContext(hubContext)),
						ImmutableList.of(ApplicationError.builder(ApplicationErrorType.RATE_LIMITING_DELAYED_NOTIFICATION)
								.causeContext(hubContext)
								.create()));
			}
		});
	}
}

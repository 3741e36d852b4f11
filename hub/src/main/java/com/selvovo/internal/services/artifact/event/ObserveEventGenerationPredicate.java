/*
 * Decides whether an observe event should be produced for an artifact found during change
 * detection. A requested full scan always answers yes. For any other scan, the strategy must allow
 * event generation. The decision then goes to the generation service mapped to the style of the
 * channel's integration, or to the default service when no mapping matches.
 */
package com.selvovo.internal.services.artifact.event;

import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.integration.Integration;
import com.selvovo.services.artifact.event.ObserveEventGenerationService;
import com.selvovo.services.artifact.event.ObserveEventIntegrationStyleMapping;

import java.util.Set;

import javax.inject.Inject;

import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * Predicate for verifying if an {@link ObserveEvent} should be generated for a given {@link PartialArtifact}
 *
 */
@Component
class ObserveEventGenerationPredicate {

	private final DefaultObserveEventGenerationService defaultObserveEventGenerationService;
	private final Set<ObserveEventIntegrationStyleMapping> observeEventGenerationStyleMapping;
	private final ApplicationContext context;

	@Inject
	ObserveEventGenerationPredicate(
			Set<ObserveEventIntegrationStyleMapping> observeEventGenerationStyleMapping,
			DefaultObserveEventGenerationService defaultObserveEventGenerationService,
			ApplicationContext context) {
		this.observeEventGenerationStyleMapping = observeEventGenerationStyleMapping;
		this.defaultObserveEventGenerationService = defaultObserveEventGenerationService;
		this.context = context;
	}

	public boolean shouldGenerateObserveEvent(ArtifactEventChannel channel, PartialArtifact artifact,
			ChangeDetectionSearchStrategy strategy) {
		if (ScanType.REQUESTED_FULL_SCAN.equals(strategy.getScanType())) {
			// A requested full scan always generates events
			return true;
		}

		// Other scan types generate events only when the strategy allows it and the integration's
		// service also agrees.
		if (strategy.getObserveEventGenerationStrategy().couldGenerateEvents()) {
			Integration integration = channel.getIntegration();
			return isEligibleForObserveEvents(integration, artifact);
		}

		return false;
	}

	private boolean isEligibleForObserveEvents(Integration integration, PartialArtifact artifact) {
		// The first mapping whose style equals the integration's style wins; if several match, the
		// iteration order of the injected set decides. The mapped service type is fetched as a
		// bean from the application context on each call.
		ObserveEventGenerationService observeEventGenerationService = observeEventGenerationStyleMapping.stream()
				.filter(m -> m.getIntegrationStyle().equals(integration.getIntegrationStyle()))
				.map(m -> getService(m.getEventGenerationServiceType()))
				.findFirst().orElse(defaultObserveEventGenerationService);

		return observeEventGenerationService.shouldGenerateObserveEvent(integration, artifact);
	}

	private ObserveEventGenerationService getService(
			Class<? extends ObserveEventGenerationService> eventGenerationServiceType) {
		return context.getBean(eventGenerationServiceType);
	}
}

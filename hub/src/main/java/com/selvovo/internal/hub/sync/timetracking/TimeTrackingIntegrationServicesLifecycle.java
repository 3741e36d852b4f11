/*
 * Lifecycle for the time-tracking integration style that creates a
 * TimeTrackingArtifactEventSubscriber for each integration. The injected sink goes to the base
 * class together with the style, and the storage service is shared by every subscriber it creates.
 */
package com.selvovo.internal.hub.sync.timetracking;

import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifactevent.ArtifactEventSubscriber;
import com.selvovo.hub.integration.Integration;
import com.selvovo.internal.hub.sync.SynchronizationIntegrationStylesConfiguration;
import com.selvovo.services.integration.IntegrationProcessingServiceLifecycle;
import com.selvovo.services.integration.IntegrationSink;

import javax.inject.Inject;

public class TimeTrackingIntegrationServicesLifecycle extends IntegrationProcessingServiceLifecycle {

	private final ArtifactStorageService artifactStorageService;

	@Inject
	TimeTrackingIntegrationServicesLifecycle(ArtifactStorageService artifactStorageService, TimeTrackingSink sink) {
		super(SynchronizationIntegrationStylesConfiguration.TIME_TRACKING_INTEGRATION_STYLE, sink);
		this.artifactStorageService = artifactStorageService;
	}

	@Override
	protected ArtifactEventSubscriber createSubscriber(Integration integration, IntegrationSink integrationSink) {
		// The subscriber throws IllegalArgumentException if the given sink is not a
		// TimeTrackingSink.
		return new TimeTrackingArtifactEventSubscriber(artifactStorageService, integration, integrationSink);
	}
}

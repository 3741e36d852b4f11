/*
 * Spring component that builds the time-tracking lifecycle, accepting only the time-tracking style
 * and throwing IllegalArgumentException for any other.
 */
package com.selvovo.internal.hub.sync.timetracking;

import com.google.common.base.Preconditions;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.integration.IntegrationServiceLifecycle;
import com.selvovo.hub.integration.IntegrationServiceLifecycleFactory;
import com.selvovo.hub.integration.IntegrationStyle;
import com.selvovo.internal.hub.sync.SynchronizationIntegrationStylesConfiguration;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class TimeTrackingLifecycleFactory implements IntegrationServiceLifecycleFactory {

	private final Provider<TimeTrackingSink> sink;
	private final ArtifactStorageService artifactStorageService;

	@Inject
	TimeTrackingLifecycleFactory(Provider<TimeTrackingSink> sink, ArtifactStorageService artifactStorageService) {
		this.sink = sink;
		this.artifactStorageService = artifactStorageService;
	}

	@Override
	public IntegrationServiceLifecycle createLifecycle(IntegrationStyle style) {
		Preconditions.checkArgument(
				SynchronizationIntegrationStylesConfiguration.TIME_TRACKING_INTEGRATION_STYLE.equals(style),
				"Expecting Time Tracking integration style");
		// The provider is asked for a sink on each call, while every lifecycle shares the same
		// storage service.
		return new TimeTrackingIntegrationServicesLifecycle(artifactStorageService, sink.get());
	}
}

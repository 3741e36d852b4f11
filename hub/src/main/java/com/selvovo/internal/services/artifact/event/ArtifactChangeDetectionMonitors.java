/*
 * Spring's primary ArtifactChangeDetectionMonitor, so an injection point asking for a single
 * monitor gets this one. Each of the four events is forwarded in turn to every monitor in the
 * injected set.
 */
package com.selvovo.internal.services.artifact.event;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import javax.inject.Inject;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * Primary delegate to track events in the change detection process.
 */
@Primary
@Component
class ArtifactChangeDetectionMonitors extends ArtifactChangeDetectionMonitor {

	private final Set<ArtifactChangeDetectionMonitor> delegates;

	@Inject
	ArtifactChangeDetectionMonitors(Set<ArtifactChangeDetectionMonitor> delegates) {
		// Copying into an ImmutableSet means later changes to the injected set do not affect which
		// delegates are called.
		this.delegates = ImmutableSet.copyOf(delegates);
	}

	@Override
	public void searchStarted(PartitionChangeDetections changeDetections) {
		// forEach calls delegates one after another, so a delegate that throws stops the event
		// from reaching the delegates after it.
		delegates.forEach(delegate -> delegate.searchStarted(changeDetections));
	}

	@Override
	public void searchFailed(PartitionChangeDetections changeDetections) {
		delegates.forEach(delegate -> delegate.searchFailed(changeDetections));
	}

	@Override
	public void searchCompletedSuccessfully(PartitionChangeDetections changeDetections) {
		delegates.forEach(delegate -> delegate.searchCompletedSuccessfully(changeDetections));
	}

	@Override
	public void searchAborted(PartitionChangeDetections changeDetections) {
		delegates.forEach(delegate -> delegate.searchAborted(changeDetections));
	}

}

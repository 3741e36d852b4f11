/*
 * Builds Activity views from stored artifact event entries. Most fields are copied from the entry
 * and its event, and the integration style comes from ArtifactEventIntegrationStyleProvider. The
 * state is either supplied by the caller or derived from the entry, the current integrations and
 * the activity monitor.
 */
package com.selvovo.internal.services.activity;

import com.google.common.base.Preconditions;
import com.selvovo.hub.activity.Activity;
import com.selvovo.hub.activity.ActivityState;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.services.activity.ArtifactEventActivityMonitor;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ArtifactEventStorageEntryConverter {

	private final ArtifactEventIntegrationStyleProvider integrationStyleProvider;
	private final IntegrationService integrationService;
	private final ArtifactEventActivityMonitor activityMonitor;

	@Inject
	ArtifactEventStorageEntryConverter(ArtifactEventIntegrationStyleProvider integrationStyleProvider,
			IntegrationService integrationService, ArtifactEventActivityMonitor activityMonitor) {
		this.integrationStyleProvider = Preconditions.checkNotNull(integrationStyleProvider);
		this.integrationService = Preconditions.checkNotNull(integrationService);
		this.activityMonitor = Preconditions.checkNotNull(activityMonitor);
	}

	/**
	 * Each call lists all integrations to derive the state, so converting many entries repeats
	 * that lookup once per entry.
	 */
	Activity toActivity(ArtifactEventStorageEntry entry) {
		return toActivity(entry, getState(entry));
	}

	Activity toActivity(ArtifactEventStorageEntry entry, ActivityState activityState) {
		return Activity.create(entry.getIntegrationId(),
				entry.getArtifactEvent().getId(),
				entry.getArtifactEvent().getSourceContext(),
				entry.getError(),
				entry.getScheduleTime().toInstant(),
				entry.getProcessingCount(),
				entry.getCreation(),
				activityState,
				integrationStyleProvider.getIntegrationStyle(entry.getArtifactEvent()),
				entry.getArchival(),
				entry.isCancelled(),
				entry.getArtifactChanges(),
				entry.getArtifactEvent().getType(),
				entry.getLastAttempt());
	}

	/**
	 * The checks run in order and the first hit wins. STALE comes first, when the entry's
	 * integration id is absent from the listed integrations, and it applies even if the event is
	 * still being processed. PROCESSING is next, when the monitor reports the event in progress.
	 * After that, STOPPED applies when the entry has the max schedule time, and PENDING covers
	 * everything else.
	 */
	private ActivityState getState(ArtifactEventStorageEntry entry) {
		List<Integration> integrations = integrationService.list();
		if (integrations.stream().map(Integration::getId).noneMatch(entry.getIntegrationId()::equals)) {
			return ActivityState.STALE;
		} else if (activityMonitor.isProcessing(entry.getArtifactEvent())) {
			return ActivityState.PROCESSING;
		}
		if (entry.hasMaxScheduleTime()) {
			return ActivityState.STOPPED;
		} else {
			return ActivityState.PENDING;
		}
	}

}

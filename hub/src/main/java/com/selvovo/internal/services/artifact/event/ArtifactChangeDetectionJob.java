/*
 * Runs one scheduled change-detection pass and then checks whether its search definitions should
 * be replaced. executeJob reads the partitions, channel and search definitions from the job
 * detail's data map, and the id and the full-scan and requested flags from the merged map. It
 * hands detection to LoggingExecutor.run under that id. Detection runs only when the gate allows
 * it, after clearing earlier change-detection errors for each partition. Whether detection
 * succeeds or throws, scheduleNewJobs then runs. For a single partition, it may register jobs for
 * freshly built definitions and drop the current ones. Quartz persists the job data after each run
 * and never runs this job detail concurrently.
 */
package com.selvovo.internal.services.artifact.event;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.hub.error.ApplicationErrorPredicates.matchesParticipantContext;
import static com.selvovo.hub.error.ApplicationErrorPredicates.withSource;
import static com.selvovo.hub.logging.LoggingExecutor.run;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.error.ErrorSource;
import com.selvovo.hub.executor.LicenseExpiredProcessingServicesStopper;
import com.selvovo.hub.license.exceptions.LicenseExpiredException;
import com.selvovo.hub.scheduler.HubInterruptableJob;
import com.selvovo.hub.scheduler.HubScheduler;
import com.selvovo.services.artifact.event.ArtifactChangeDetectionService;
import com.selvovo.services.integration.IntegrationCollectionPartitionSearchDefinitionFactory;

import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.PersistJobDataAfterExecution;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Looks for artifact changes when triggered by a scheduler.
 */
@Component
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
@DisallowConcurrentExecution
@PersistJobDataAfterExecution
public class ArtifactChangeDetectionJob extends HubInterruptableJob {

	private final ArtifactChangeDetector changeDetector;
	private final CollectionPartitionChangeDetectionGate changeDetectionGate;
	private final ApplicationErrorService errorService;
	private final HubContextService contextService;
	private final IntegrationCollectionPartitionSearchDefinitionFactory integrationCollectionPartitionSearchDefinitionFactory;
	/**
	 * Scan times are keyed by channel id and search definitions; they are copied to new
	 * definitions and removed for old ones.
	 */
	private final ChannelScanTimes channelScanTimes;
	private final ArtifactChangeDetectionService changeDetectionService;
	private final HubScheduler hubScheduler;
	/**
	 * Records the time of the last successful full scan for each trigger key.
	 */
	private final FullScanTriggerMarkerService fullScanTriggerMarkerService;
	private final Logger logger;

	/**
	 * Used only when scheduling new jobs throws LicenseExpiredException.
	 */
	private final LicenseExpiredProcessingServicesStopper licenseExpiredProcessingServicesStopper;

	@Inject
	public ArtifactChangeDetectionJob(ArtifactChangeDetector changeDetector,
			CollectionPartitionChangeDetectionGate changeDetectionGate, ApplicationErrorService errorService,
			HubContextService contextService,
			IntegrationCollectionPartitionSearchDefinitionFactory integrationCollectionPartitionSearchDefinitionFactory,
			ChannelScanTimes channelScanTimes, ArtifactChangeDetectionService changeDetectionService,
			FullScanTriggerMarkerService fullScanTriggerMarkerService, HubScheduler hubScheduler,
			LicenseExpiredProcessingServicesStopper licenseExpiredProcessingServicesStopper) {
		this.changeDetector = checkNotNull(changeDetector);
		this.changeDetectionGate = checkNotNull(changeDetectionGate);
		this.errorService = checkNotNull(errorService);
		this.contextService = checkNotNull(contextService);
		this.integrationCollectionPartitionSearchDefinitionFactory = checkNotNull(integrationCollectionPartitionSearchDefinitionFactory);
		this.channelScanTimes = checkNotNull(channelScanTimes);
		this.changeDetectionService = checkNotNull(changeDetectionService);
		this.hubScheduler = checkNotNull(hubScheduler);
		this.fullScanTriggerMarkerService = checkNotNull(fullScanTriggerMarkerService);
		this.logger = LoggerFactory.getLogger(ArtifactChangeDetectionJob.class);
		this.licenseExpiredProcessingServicesStopper = licenseExpiredProcessingServicesStopper;
	}

	@Override
	public void executeJob(@Nullable JobExecutionContext context) {
		// Partitions, channel and definitions come from the job detail, while the id and flags
		// come from the merged map, so values set on the trigger can override them.
		JobDataMap jobDataMap = checkNotNull(context).getJobDetail().getJobDataMap();
		JobDataMap triggerDataMap = context.getMergedJobDataMap();
		String changeDetectionId = triggerDataMap.getString("id");
		@SuppressWarnings("unchecked")
		List<CollectionPartition> collectionPartitions = (List<CollectionPartition>) jobDataMap
				.get("collectionPartitions");
		ArtifactEventChannel channel = (ArtifactEventChannel) jobDataMap.get("channel");
		@SuppressWarnings("unchecked")
		Set<SearchDefinition> searchDefinitions = (Set<SearchDefinition>) jobDataMap
				.get("searchDefinitions");
		boolean isFullScan = triggerDataMap.getBoolean("isFullScan");
		boolean isRequested = triggerDataMap.getBoolean("isRequested");
		// The finally block makes the definition refresh run even when detection throws; an
		// exception from detection still propagates afterwards.
		try {
			run(changeDetectionId, () -> detectChanges(context, collectionPartitions, channel, searchDefinitions,
					isFullScan, isRequested, changeDetectionId));
		} finally {
			try {
				scheduleNewJobs(collectionPartitions, channel, searchDefinitions);
			} catch (LicenseExpiredException e) {
				this.licenseExpiredProcessingServicesStopper.stopProcessingIfLicenseExpired(e);
			}
		}
	}

	/**
	 * Wraps the boolean detection result with trace logging and the bookkeeping for full scans.
	 */
	private void detectChanges(JobExecutionContext context, List<CollectionPartition> collectionPartitions,
			ArtifactEventChannel channel, Set<SearchDefinition> searchDefinitions, boolean isFullScan,
			boolean isRequested, String changeDetectionId) {
		// Starts as false so that an exception thrown by detection is treated as an unsuccessful
		// scan in the finally block.
		boolean isSuccessfulScan = false;
		try {
			logger.trace("Change detection job with trigger {} starting (ID: {})", context.getTrigger().getKey(),
					changeDetectionId);
			isSuccessfulScan = detectChanges(collectionPartitions, channel, searchDefinitions, isFullScan);
		} finally {
			logger.trace("Change detection job with trigger {} completed {} (ID: {})", context.getTrigger().getKey(),
					isSuccessfulScan ? "successfully" : "unsuccessfully", changeDetectionId);
			// For full scans, a failed requested scan reschedules the same trigger so it runs
			// again, and a successful one stamps the marker with the current time. A failed scan
			// that was not requested leaves both alone. A scan skipped by the gate counts as
			// successful here, so it also sets the marker.
			if (isFullScan) {
				if (!isSuccessfulScan && isRequested) {
					hubScheduler.rescheduleJob(context.getTrigger().getKey(), context.getTrigger());
				} else if (isSuccessfulScan) {
					fullScanTriggerMarkerService.setLastFullScanMarker(context.getTrigger().getKey(), Instant.now());
				}
			}
		}
	}

	/**
	 * Returns true when the gate skips detection. Otherwise it returns true only when the detector
	 * returns a result that was not aborted.
	 */
	boolean detectChanges(List<CollectionPartition> collectionPartitions, ArtifactEventChannel channel,
			Set<SearchDefinition> searchDefinitions, boolean isFullScan) {
		if (changeDetectionGate.shouldDetectChanges(channel.getIntegration(), collectionPartitions)) {
			// Errors are removed before the detector runs, so errors left by an earlier run for
			// these partitions are cleared whatever the outcome of this one.
			collectionPartitions.forEach(partition -> removeRelatedErrors(partition));
			Optional<ChangeDetectionResult> result = changeDetector.detectChanges(collectionPartitions, channel,
					searchDefinitions, isFullScan);
			return isChangeDetectionSuccessful(result);
		}
		logger.trace("Skipping change detection on collectionPartition(s) {} on channel {} due to serviceGate",
				getCollectionPartitionsIdFormatted(collectionPartitions), channel.getId());
		return true;
	}

	private boolean isChangeDetectionSuccessful(Optional<ChangeDetectionResult> changeDetectionResult) {
		// An empty Optional yields false; a present result with isAborted() true also yields
		// false.
		return changeDetectionResult.map(result -> !result.isAborted()).orElse(false);
	}

	/**
	 * Schedules new jobs if the search definitions have changed.
	 */
	private void scheduleNewJobs(List<CollectionPartition> collectionPartitions, ArtifactEventChannel channel,
			Set<SearchDefinition> currentSearchDefinitions) {
		// Only jobs covering exactly one partition are checked for new definitions; jobs with
		// several partitions keep theirs.
		if (collectionPartitions.size() == 1) {
			if (integrationCollectionPartitionSearchDefinitionFactory
					.canDynamicallyCreateNewSearchDefinitions(channel.getIntegration(), collectionPartitions.get(0))) {

				Set<SearchDefinition> newSearchDefinitions = findNewSearchDefinitions(collectionPartitions.get(0),
						channel, currentSearchDefinitions);
				// Set equality ignores order. When the factory throws ConnectorException,
				// findNewSearchDefinitions returns a copy of the current set, so this comparison
				// is equal and nothing is rescheduled.
				if (!newSearchDefinitions.equals(currentSearchDefinitions)) {
					// New jobs are added before the current definitions are removed.
					scheduleJobsWithNewSearchDefinitions(collectionPartitions, channel, currentSearchDefinitions,
							newSearchDefinitions);
					removeOldSearchDefinitions(collectionPartitions, channel, currentSearchDefinitions);
				}
			}
		}
	}

	private void scheduleJobsWithNewSearchDefinitions(List<CollectionPartition> collectionPartitions,
			ArtifactEventChannel channel, Set<SearchDefinition> currentSearchDefinitions,
			Set<SearchDefinition> newSearchDefinitions) {
		// Scan times are copied from the current definitions to the new ones before the new jobs
		// are registered.
		channelScanTimes.copyScanToNewSearchDefinition(channel.getId(), currentSearchDefinitions, newSearchDefinitions);
		changeDetectionService.addCollectionPartitionsWithSearchDefinitions(collectionPartitions, channel,
				newSearchDefinitions);
	}

	private void removeOldSearchDefinitions(List<CollectionPartition> collectionPartitions,
			ArtifactEventChannel channel, Set<SearchDefinition> searchDefinitions) {
		// Jobs are removed from the service first, then the scan times for these definitions are
		// dropped from the channel.
		changeDetectionService.removeCollectionPartitionsWithSearchDefinitions(collectionPartitions, channel,
				searchDefinitions);
		channelScanTimes.removeScan(channel.getId(), searchDefinitions);
	}

	private Set<SearchDefinition> findNewSearchDefinitions(CollectionPartition collectionPartition,
			ArtifactEventChannel channel, Set<SearchDefinition> currentSearchDefinitions) {
		// Building an ImmutableSet collapses duplicate definitions returned by the factory.
		ImmutableSet.Builder<SearchDefinition> builder = ImmutableSet.builder();
		try {
			List<SearchDefinition> newSearchDefinitions = integrationCollectionPartitionSearchDefinitionFactory
					.createSearchDefinitions(channel.getIntegration(), collectionPartition);
			builder.addAll(newSearchDefinitions);
		} catch (ConnectorException e) {
			// Just use the search definitions from the current change detection
			return ImmutableSet.copyOf(currentSearchDefinitions);
		}
		return builder.build();
	}

	private void removeRelatedErrors(CollectionPartition collectionPartition) {
		// Matches only errors whose source is CHANGE_DETECTION and whose participant context is
		// the one created for this partition.
		errorService.removeApplicationErrors(
				withSource(ErrorSource.CHANGE_DETECTION).and(
						matchesParticipantContext(contextService.create(collectionPartition))));
	}

	private String getCollectionPartitionsIdFormatted(List<CollectionPartition> collectionPartitions) {
		// For example, partitions with ids "a" and "b" format as "a, b".
		return collectionPartitions.stream().map(CollectionPartition::getId).collect(Collectors.joining(", "));
	}

}

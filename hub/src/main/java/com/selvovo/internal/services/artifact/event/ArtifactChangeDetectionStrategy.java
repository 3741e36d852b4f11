/*
 * Works out how change detection runs for one collection partition on one event channel: whether a
 * scan is requested, periodic or regular, whether full scans generate observe events, and what
 * full-scan and regular trigger schedules to build. Settings come from the partition's enclosing
 * repository collection, or from the collection enclosing the artifact joint that contains the
 * partition, or else from the global settings. A partition without a directly enclosing collection
 * is treated as joint-bound: it is not tracked, its full-scan trigger is disabled and its full
 * scans never produce observe events. A pending full-scan request makes a full scan REQUESTED with
 * ALWAYS observe events, and it is cleared only by scanCompleted.
 */
package com.selvovo.internal.services.artifact.event;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.collection.ArtifactJoint;
import com.selvovo.hub.collection.ArtifactJointService;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.schema.ArtifactSchemaUnavailableException;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.license.LicensedFeatureService;
import com.selvovo.hub.settings.HubSettingsConstants.RepeatMethod;
import com.selvovo.hub.settings.changedetection.EffectiveChangeDetectionSettings;
import com.selvovo.hub.settings.changedetection.FullScanBehaviour.ObserveEventGenerationStrategy;
import com.selvovo.hub.settings.changedetection.PollingConfiguration;
import com.selvovo.services.artifact.event.ChangeDetectionSettingsService;
import com.selvovo.services.artifact.event.FullScanRequestService;
import com.selvovo.services.collection.CollectionChangeDetectionSupportService;
import com.selvovo.services.license.HubFeatures;

import java.text.MessageFormat;
import java.time.Duration;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ArtifactChangeDetectionStrategy {

    private final FullScanRequestService fullScanRequestService;
    private final RepositoryCollectionService repositoryCollectionService;
    private final SearchDefinitionSortService searchDefinitionSortService;
    private final CollectionChangeDetectionSupportService changeDetectionSupportService;
    private final LicensedFeatureService licensedFeatureService;
    private final ArtifactJointService artifactJointService;
    private final ChangeDetectionSettingsService changeDetectionSettingsService;

    @Inject
    ArtifactChangeDetectionStrategy(FullScanRequestService fullScanRequestService,
            RepositoryCollectionService repositoryCollectionService,
            SearchDefinitionSortService searchDefinitionSortService,
            CollectionChangeDetectionSupportService changeDetectionSupportService,
            LicensedFeatureService licensedFeatureService, ArtifactJointService artifactJointService,
            ChangeDetectionSettingsService changeDetectionSettingsService) {
        this.fullScanRequestService = fullScanRequestService;
        this.repositoryCollectionService = repositoryCollectionService;
        this.searchDefinitionSortService = searchDefinitionSortService;
        this.changeDetectionSupportService = changeDetectionSupportService;
        this.licensedFeatureService = licensedFeatureService;
        this.artifactJointService = artifactJointService;
        this.changeDetectionSettingsService = changeDetectionSettingsService;
    }

    /**
     * Only full scans can be requested. Checking the pending request tells a user-requested scan
     * apart from one driven by the periodic full-scan schedule.
     */
    public ScanType getScanType(CollectionPartition partition, ArtifactEventChannel channel, boolean isFullScan) {
        if (isFullScan) {
            if (isFullScanRequested(partition, channel)) {
                return ScanType.REQUESTED_FULL_SCAN;
            } else {
                return ScanType.PERIODIC_FULL_SCAN;
            }
        } else {
            return ScanType.REGULAR_DETECTION;
        }
    }

    /**
     * A requested full scan always generates observe events, regular detection never does, and a
     * periodic full scan follows the configured full-scan behaviour.
     */
    public ObserveEventGenerationStrategy getObserveEventGenerationStrategy(CollectionPartition partition,
            ArtifactEventChannel channel, boolean isFullScan) {
        if (isFullScan) {
            if (isFullScanRequested(partition, channel)) {
                return ObserveEventGenerationStrategy.ALWAYS;
            } else {
                return determineFullScanGenerationBehaviour(partition, channel);
            }
        } else {
            return ObserveEventGenerationStrategy.NEVER;
        }
    }

    /**
     * The result is the inverse of the joint check, so any partition whose enclosing collection
     * cannot be found directly is not tracked.
     */
    public boolean shouldTrackArtifacts(CollectionPartition partition) {
        return !isPartitionInArtifactJoint(partition);
    }

    /**
     * Requests are kept per partition and per integration id, so one partition can have a pending
     * request on one integration but not on another.
     */
    boolean isFullScanRequested(CollectionPartition partition, ArtifactEventChannel channel) {
        return fullScanRequestService.isFullScanRequested(partition, channel.getIntegration().getId());
    }

    private ObserveEventGenerationStrategy determineFullScanGenerationBehaviour(CollectionPartition partition,
            ArtifactEventChannel channel) {
        // Joint-bound partitions are checked first, so their configured full-scan behaviour is
        // never read.
        if (isPartitionInArtifactJoint(partition)) {
            return ObserveEventGenerationStrategy.NEVER;
        }

        EffectiveChangeDetectionSettings settings = getEffectiveSettings(channel.getIntegration(), partition);
        ObserveEventGenerationStrategy observeEventGenerationStrategy = settings.getFullScanBehaviour()
                .getObserveEventGenerationStrategy();
        if (observeEventGenerationStrategy == ObserveEventGenerationStrategy.AUTOMATIC) {
            // AUTOMATIC becomes NEVER when no flowing field lacks change detection support,
            // because regular detection already covers every field.
            if (observeEventsAreNotRequired(partition, channel)) {
                return ObserveEventGenerationStrategy.NEVER;
            }
        }

        // Explicit settings are returned unchanged. AUTOMATIC is also returned as is,
        // undowngraded, when at least one flowing field has no change detection support.
        return observeEventGenerationStrategy;
    }

    private boolean observeEventsAreNotRequired(CollectionPartition partition, ArtifactEventChannel channel) {
        try {
            return changeDetectionSupportService
                    .getFlowingFieldsWithoutChangeDetectionSupport(partition, channel.getIntegration()).isEmpty();
        } catch (ArtifactSchemaUnavailableException e) {
            return true;
        }
    }

    public ArtifactChangeDetectionTriggerData getFullScanTriggerData(Integration integration,
            CollectionPartition partition) {
        EffectiveChangeDetectionSettings settings = getEffectiveSettings(integration, partition);

        ArtifactChangeDetectionTriggerDataBuilder builder = ArtifactChangeDetectionTriggerData.builder()
                .disabled(isPartitionInArtifactJoint(partition) || settings.isFullScanDisabled());
        applyPollingConfiguration(builder, settings.getFullScanPolling());

        ArtifactChangeDetectionTriggerData triggerData = builder.create();
        // The cron license is checked only for an enabled cron trigger, so a disabled cron full
        // scan can be built without the licensed feature.
        if (triggerData.hasCronTriggerData() && !triggerData.isDisabled()) {
            checkCronLicense();
        }

        return triggerData;
    }

    public boolean isEarlyDropoutRequired(CollectionPartition partition,
            Set<ImmutableSearchDefinitionWrapper> wrappedSearchDefinitions) {
        // Early dropout is decided only by whether the search definitions are sorted for this
        // partition.
        return searchDefinitionSortService.isSorted(partition, wrappedSearchDefinitions);
    }

    public void scanCompleted(CollectionPartition partition, ArtifactEventChannel channel,
            ChangeDetectionResult result) {
        checkNotNull(partition);
        checkNotNull(channel);
        checkNotNull(result);

        // An aborted scan keeps the request, so the next full scan is still REQUESTED. The request
        // is removed only after a completed result that counts as a full scan for this partition.
        if (!result.isAborted() && result.isFullScan(partition)) {
            fullScanRequestService.removeFullScanRequest(partition, channel.getIntegration().getId());
        }
    }

    public ArtifactChangeDetectionTriggerData getChangeDetectionTriggerData(Integration integration,
            CollectionPartition partition) {
        EffectiveChangeDetectionSettings settings = getEffectiveSettings(integration, partition);

        ArtifactChangeDetectionTriggerDataBuilder builder = ArtifactChangeDetectionTriggerData.builder()
                .disabled(false);
        applyPollingConfiguration(builder, settings.getChangeDetectionPolling());

        ArtifactChangeDetectionTriggerData triggerData = builder.create();
        if (triggerData.hasCronTriggerData()) {
            checkCronLicense();
        }

        return triggerData;
    }

    private EffectiveChangeDetectionSettings getEffectiveSettings(Integration integration,
            CollectionPartition partition) {
        // When neither a direct collection nor a joint's collection is found, the global settings
        // are used.
        return findParentCollection(partition).map(
                repositoryCollection -> changeDetectionSettingsService.getEffectiveChangeDetectionSettings(integration,
                        repositoryCollection))
                .orElseGet(changeDetectionSettingsService::getGlobalChangeDetectionSettings);
    }

    private void applyPollingConfiguration(ArtifactChangeDetectionTriggerDataBuilder builder,
            PollingConfiguration pollingConfiguration) {
        // Only the two repeat methods are accepted. Each one needs its matching value to be
        // present, or checkState throws IllegalStateException.
        if (pollingConfiguration.getType().equals(RepeatMethod.TIME_INTERVAL)) {
            checkState(pollingConfiguration.getPollingInterval().isPresent(),
                    "Polling interval must be set for time interval repeat method");
            // The stored interval is in milliseconds. For example, 300000 becomes a Duration of
            // five minutes.
            builder.pollingInterval(Duration.ofMillis(pollingConfiguration.getPollingInterval().get()));
        } else if (pollingConfiguration.getType().equals(RepeatMethod.ADVANCED_WITH_CRON)) {
            checkState(pollingConfiguration.getCronExpression().isPresent(),
                    "Cron expression must be set for cron repeat method");
            builder.cronExpression(pollingConfiguration.getCronExpression().get());
        } else {
            // Any other repeat method fails with IllegalArgumentException instead of producing
            // trigger data without a schedule.
            throw new IllegalArgumentException(
                    MessageFormat.format("Unexpected repeat method: {0}", pollingConfiguration.getType()));
        }
    }

    private boolean isPartitionInArtifactJoint(CollectionPartition partition) {
        // This looks only at the direct enclosing collection and never at the joint list, so a
        // partition that has no collection and no joint is still treated as joint-bound.
        return !repositoryCollectionService.findEnclosingCollection(partition.getId()).isPresent();
    }

    private Optional<RepositoryCollection> findParentCollection(CollectionPartition partition) {
        Optional<RepositoryCollection> collection = repositoryCollectionService
                .findEnclosingCollection(partition.getId());
        if (collection.isPresent()) {
            return collection;
        }

        // If the joint service returns null for the joint's collection, Optional.map produces an
        // empty result, and the caller then falls back to the global settings.
        return findEnclosingArtifactJoint(partition).map(this::findEnclosingCollection);
    }

    private Optional<ArtifactJoint> findEnclosingArtifactJoint(CollectionPartition partition) {
        // This scans every joint in list order. If several joints contain the partition id, the
        // first one listed wins.
        return artifactJointService.list().stream()
                .filter(a -> a.getCollectionPartitionIds().contains(partition.getId()))
                .findFirst();
    }

    private RepositoryCollection findEnclosingCollection(ArtifactJoint artifactJoint) {
        return artifactJointService.findEnclosingCollection(artifactJoint.getId());
    }

    private void checkCronLicense() {
        // An unlicensed cron schedule fails the whole trigger-data request rather than quietly
        // falling back to interval polling.
        if (!licensedFeatureService.isLicensed(HubFeatures.CHANGE_DETECTION_CRON)) {
            throw new UnsupportedOperationException(
                    "A cron schedule cannot be created due to a restriction in the license.");
        }
    }
}

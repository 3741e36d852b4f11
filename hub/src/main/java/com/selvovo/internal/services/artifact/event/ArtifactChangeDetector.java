package com.selvovo.internal.services.artifact.event;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.integration.Integration;

import java.time.Instant;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Executes the change detection for a single partition or for a list of partitions.
 * <p>
 * The type can be either a full scan or a change detection increment depending on if {@code isFullScan == true}.
 */
@Component
public class ArtifactChangeDetector {

    private final ChannelScanTimes channelScanTimes;
    private final ArtifactChangeDetectionProcessor changeDetectionProcessor;
    private final ArtifactChangeDetectionRemovalsProcessor changeDetectionRemovalsProcessor;
    private final RepositoryCollectionService repositoryCollectionService;

    @Inject
    ArtifactChangeDetector(ArtifactChangeDetectionProcessor changeDetectionProcessor,
            ArtifactChangeDetectionRemovalsProcessor changeDetectionRemovalsProcessor,
            ChannelScanTimes channelScanTimes, RepositoryCollectionService repositoryCollectionService) {
        this.channelScanTimes = Preconditions.checkNotNull(channelScanTimes);
        this.changeDetectionProcessor = Preconditions.checkNotNull(changeDetectionProcessor);
        this.changeDetectionRemovalsProcessor = Preconditions.checkNotNull(changeDetectionRemovalsProcessor);
        this.repositoryCollectionService = Preconditions.checkNotNull(repositoryCollectionService);
    }

    /**
     * Records the start of the scan, detects changes for the given partitions and, once a full scan has completed
     * without being aborted, detects removals.
     * 
     * @param collectionPartitions
     *            The {@link CollectionPartition#getId() collection partitions} to retrieve changes and removals from.
     * @param channel
     *            Channel to publish and remove artifact events from
     * @param searchDefinitions
     *            As part of change detection, each of these search definitions will be analyzed for changes
     * @param isFullScan
     *            This method will perform a full scan if true, a change detection otherwise
     * @return details of the results of the change detection
     */
    public Optional<ChangeDetectionResult> detectChanges(List<CollectionPartition> collectionPartitions,
            ArtifactEventChannel channel,
            Set<SearchDefinition> searchDefinitions,
            boolean isFullScan) {

        // The start is recorded for every partition before processing, even when the detection
        // later aborts or returns nothing.
        channelScanTimes.scanStarted(
                channel.getId(),
                searchDefinitions,
                collectionPartitions.stream().map(CollectionPartition::getId).collect(Collectors.toSet()));

        PartitionChangeDetections changeDetections = new PartitionChangeDetections(
                channel, collectionPartitions, searchDefinitions);
        Optional<ChangeDetectionResult> detectionResult = changeDetectionProcessor.detectChanges(changeDetections,
                isFullScan);

        // Removals are considered only when the processor returns a result.
        detectionResult.ifPresent(
                result -> detectRemovals(searchDefinitions, channel, result, collectionPartitions));

        return detectionResult;
    }

    private void detectRemovals(Set<SearchDefinition> searchDefinitions, ArtifactEventChannel channel,
            ChangeDetectionResult changeDetectionResult, List<CollectionPartition> collectionPartitions) {
        // Removals need a full scan that was not aborted; otherwise unseen artifacts could be
        // wrongly treated as removed.
        if (changeDetectionResult.isAnyPartitionFullScan() && !changeDetectionResult.isAborted()) {
            // The full scan completion is recorded with the result's start time, not the
            // completion time, so changes made during the scan are not counted as covered.
            channelScanTimes.fullScanCompleted(channel.getId(), searchDefinitions, changeDetectionResult.getStart());

            // now detect removals
            Set<String> enclosingCollectionIds = getAllEnclosingCollectionIds(collectionPartitions);
            // Fails when no partition has an enclosing collection, since an empty set would leave
            // no side of the integration to check.
            Preconditions.checkState(enclosingCollectionIds.size() != 0,
                    "The list of collection ids for a search should never be empty.");

            Set<String> partitionIds = findAllPartitionsOnSameSideAsGivenPartitions(enclosingCollectionIds,
                    channel.getIntegration());

            // Removals are judged against the oldest full scan across all partitions on the same
            // side; with no recorded scan nothing is removed.
            Optional<Instant> oldestFullChannelScan = channelScanTimes.getOldestScanForPartitions(channel.getId(),
                    partitionIds);
            oldestFullChannelScan.ifPresent(oldestTime -> changeDetectionRemovalsProcessor.detectRemovals(channel,
                    oldestTime, partitionIds, enclosingCollectionIds));
        }
    }

    private Set<String> getAllEnclosingCollectionIds(List<CollectionPartition> collectionPartitions) {
        return collectionPartitions.stream()
                .map(partition -> repositoryCollectionService.findEnclosingCollection(partition.getId()))
                .flatMap(Optional::stream)
                .map(Collection::getId)
                .collect(Collectors.toSet());
    }

    /**
     * Example: if any enclosing collection is on the left side, every partition of every left
     * collection is included; if both sides match, both are included.
     */
    private Set<String> findAllPartitionsOnSameSideAsGivenPartitions(Set<String> enclosingCollectionIds,
            Integration integration) {
        Set<String> collectionsOnSameSide = new HashSet<>();
        if (integration.getLeftCollectionIds().stream().anyMatch(enclosingCollectionIds::contains)) {
            collectionsOnSameSide.addAll(integration.getLeftCollectionIds());
        }
        if (integration.getRightCollectionIds().stream().anyMatch(enclosingCollectionIds::contains)) {
            collectionsOnSameSide.addAll(integration.getRightCollectionIds());
        }

        return repositoryCollectionService.list().stream()
                .filter(repositoryCollection -> collectionsOnSameSide.contains(repositoryCollection.getId()))
                .flatMap(repositoryCollection -> repositoryCollection.getCollectionPartitionIds().stream())
                .collect(Collectors.toSet());
    }
}

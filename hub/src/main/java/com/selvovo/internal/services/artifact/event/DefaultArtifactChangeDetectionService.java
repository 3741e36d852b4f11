/*
 * Keeps a per-channel registry of collection-partition and search-definition combinations, and
 * uses it to drive change detection jobs on the hub scheduler. Each combination becomes a string
 * id: the sorted partition ids followed by the hash code of the search definition set. Registering
 * a new id schedules a job with its triggers, and unregistering a known id deletes that job.
 * Adding the same combination twice schedules only once, and removing an unknown combination does
 * nothing. All registry access synchronizes on the multimap itself, so scheduling and deletion run
 * while that lock is held.
 */
package com.selvovo.internal.services.artifact.event;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.google.common.hash.Hashing;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.scheduler.HubScheduler;
import com.selvovo.hub.scope.RefreshOnProcessingRestart;
import com.selvovo.services.artifact.event.ArtifactChangeDetectionService;
import com.selvovo.services.artifact.event.FullScanRequestService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Trigger;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
@RefreshOnProcessingRestart
public class DefaultArtifactChangeDetectionService implements ArtifactChangeDetectionService {

    /**
     * Maps a channel id to combined partition and search definition ids. A HashMultimap keeps each
     * pair only once, which is what lets put and remove report whether anything changed. Guarded
     * by synchronizing on this instance.
     */
    private final Multimap<String, String> channelIdToCollectionPartitionAndSearchDefinitionIds = HashMultimap.create();
    private final Logger logger;
    private final HubScheduler hubScheduler;
    private final ArtifactChangeDetectionTriggerService triggerService;
    private final FullScanRequestService fullScanRequestService;

    @Inject
    public DefaultArtifactChangeDetectionService(HubScheduler hubScheduler,
            ArtifactChangeDetectionTriggerService triggerService, FullScanRequestService fullScanRequestService) {
        // The logger is named after the interface rather than this class; the package-private
        // constructor below accepts a different logger.
        this(hubScheduler, triggerService, fullScanRequestService, LoggerFactory
                .getLogger(ArtifactChangeDetectionService.class));
    }

    DefaultArtifactChangeDetectionService(HubScheduler hubScheduler,
            ArtifactChangeDetectionTriggerService triggerService, FullScanRequestService fullScanRequestService,
            Logger logger) {
        this.hubScheduler = checkNotNull(hubScheduler);
        this.triggerService = checkNotNull(triggerService);
        this.fullScanRequestService = checkNotNull(fullScanRequestService);
        this.logger = checkNotNull(logger);
    }

    @Override
    public void addCollectionPartitionsWithSearchDefinitions(List<CollectionPartition> collectionPartitions,
            ArtifactEventChannel channel, Set<SearchDefinition> searchDefinitions) {

        checkNotNull(collectionPartitions, "Must provide a collectionPartition");
        checkNotNull(channel, "Must provide a channel");
        checkNotNull(searchDefinitions, "Must provide a searchDefinition");
        // An empty list is rejected before the lock is taken, so nothing is recorded for it.
        checkArgument(!collectionPartitions.isEmpty(), "Collection partitions cannot be empty");

        synchronized (channelIdToCollectionPartitionAndSearchDefinitionIds) {
            String partitionsToSearchDefinitionId = getPartitionsToSearchDefinitionId(collectionPartitions,
                    searchDefinitions);
            // put returns true only for a pair not already present, so registering the same
            // partitions and search definitions on the same channel again leaves the existing job
            // alone.
            if (channelIdToCollectionPartitionAndSearchDefinitionIds.put(channel.getId(),
                    partitionsToSearchDefinitionId)) {
                schedule(collectionPartitions, channel, searchDefinitions);
            }
        }
    }

    @Override
    public void removeCollectionPartitionsWithSearchDefinitions(List<CollectionPartition> collectionPartitions,
            ArtifactEventChannel channel, Set<SearchDefinition> searchDefinitions) {

        String partitionsToSearchDefinitionId = getPartitionsToSearchDefinitionId(collectionPartitions,
                searchDefinitions);

        synchronized (channelIdToCollectionPartitionAndSearchDefinitionIds) {
            // remove returns true only when the pair was registered, so a job is deleted only for
            // a combination added earlier, and a second removal is a no-op.
            if (channelIdToCollectionPartitionAndSearchDefinitionIds.remove(channel.getId(),
                    partitionsToSearchDefinitionId)) {
                deleteJob(collectionPartitions, channel, searchDefinitions);
            }
        }
    }

    /**
     * Schedules the change detection job and its triggers for the given collection partitions on the channel.
     */
    private void schedule(List<CollectionPartition> collectionPartitions, ArtifactEventChannel channel,
            Set<SearchDefinition> searchDefinitions) {

        logger.trace("Scheduling job for collectionPartition(s) {} on channel {} with search definitions {} ",
                getCollectionPartitionsIdFormatted(collectionPartitions), channel.getId(), searchDefinitions);

        checkArgument(!collectionPartitions.isEmpty(),
                "There are no collection partitions to schedule change detection for");

        String partitionsToSearchDefinitionId = getPartitionsToSearchDefinitionId(collectionPartitions,
                searchDefinitions);
        JobDetail job = buildJob(collectionPartitions, channel, searchDefinitions, partitionsToSearchDefinitionId);

        List<Trigger> fullScanTriggers = triggerService.createFullScanTriggers(job);
        List<Trigger> changeDetectionTriggers = triggerService.createChangeDetectionTriggers(job);
        // When any partition has a pending full scan request, an extra requested-full-scan trigger
        // is scheduled first, before the regular full scan and change detection triggers built
        // from the same job.
        if (hasAnyPartitionRequestedFullScan(collectionPartitions, channel)) {
            Trigger requestedFullScanTrigger = triggerService.createRequestedFullScanTrigger(job);
            hubScheduler.schedule(requestedFullScanTrigger);
        }
        fullScanTriggers.forEach(hubScheduler::schedule);
        changeDetectionTriggers.forEach(hubScheduler::schedule);
    }

    /**
     * Deletes a job and its triggers.
     */
    private void deleteJob(List<CollectionPartition> collectionPartitions, ArtifactEventChannel channel,
            Set<SearchDefinition> searchDefinitions) {

        logger.trace("Deleting job for collectionPartition(s) {} on channel {} with search definitions {} ",
                getCollectionPartitionsIdFormatted(collectionPartitions), channel.getId(), searchDefinitions);

        checkArgument(!collectionPartitions.isEmpty(),
                "There are no collection partitions to delete change detection for");

        String partitionsToSearchDefinitionId = getPartitionsToSearchDefinitionId(collectionPartitions,
                searchDefinitions);
        // The job key uses the combined id as name and the channel id as group. Removal therefore
        // recomputes the same id from the same partitions and search definitions that were
        // registered.
        hubScheduler.deleteJob(JobKey.jobKey(partitionsToSearchDefinitionId, channel.getId()));
    }

    private JobDetail buildJob(List<CollectionPartition> collectionPartitions, ArtifactEventChannel channel,
            Set<SearchDefinition> searchDefinitions, String partitionsToSearchDefinitionId) {
        Map<String, Object> params = new HashMap<>();
        // The id parameter is the 32-bit murmur3 hash of the combined id as a hex string, a short
        // fixed-length value however many partitions are involved.
        params.put("id", Hashing.murmur3_32_fixed()
                .hashString(partitionsToSearchDefinitionId, UTF_8).toString());
        params.put("collectionPartitions", collectionPartitions);
        params.put("channel", channel);
        params.put("searchDefinitions", searchDefinitions);
        return hubScheduler.createJob(ArtifactChangeDetectionJob.class,
                channel.getId(), partitionsToSearchDefinitionId,
                params);
    }

    /** @return the registered collection partition and search definition ids for the specified channel. */
    Set<String> getCollectionPartitionAndSearchDefinitionIds(String channelId) {
        synchronized (channelIdToCollectionPartitionAndSearchDefinitionIds) {
            // Copies under the lock so callers get a snapshot that later registrations cannot
            // alter; an unknown channel yields an empty set.
            return ImmutableSet.copyOf(channelIdToCollectionPartitionAndSearchDefinitionIds.get(channelId));
        }
    }

    String getPartitionsToSearchDefinitionId(List<CollectionPartition> collectionPartitions,
            Set<SearchDefinition> searchDefinitions) {
        // Sorting by id makes the result independent of list order. For example, partitions with
        // ids b and a and a search definition set whose hash code is 42 give ab42 in either order.
        // Ids are joined without a separator.
        return Stream.of(collectionPartitions)
                .flatMap(List::stream)
                .sorted((p1, p2) -> p1.getId().compareTo(p2.getId()))
                .map(CollectionPartition::getId)
                .collect(Collectors.joining())
                /* search definitions contribute only their hash code */
                .concat(String.valueOf(searchDefinitions.hashCode()));
    }

    private String getCollectionPartitionsIdFormatted(List<CollectionPartition> collectionPartitions) {
        return collectionPartitions.stream().map(CollectionPartition::getId).collect(Collectors.joining(", "));
    }

    private boolean hasAnyPartitionRequestedFullScan(List<CollectionPartition> collectionPartitions,
            ArtifactEventChannel channel) {
        // anyMatch stops at the first partition with a pending request, and each check uses the
        // channel's integration id.
        return collectionPartitions.stream().anyMatch(
                partition -> fullScanRequestService.isFullScanRequested(partition, channel.getIntegration().getId()));
    }
}

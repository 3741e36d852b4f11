package com.selvovo.internal.services.artifact.event;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.hub.scope.RefreshOnProcessingRestart;

import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.stereotype.Component;

/**
 * Class to track the start time of the last whole partition set scan for each channel that is active. Also maps channel
 * Ids to collection partition ids which are a part of a past scan and which search definition set was used for the past
 * scan.
 *
 */
@Component
@RefreshOnProcessingRestart
class ChannelScanTimes {
    // the Instant being the value implies that a scan was successfully completed
    private final Table<String, Set<SearchDefinition>, Optional<Instant>> scanTimeByChannelAndSearchDefinitions = HashBasedTable
            .create();

    /**
     * Always changed together with the scan time table and under its lock, so both stay
     * consistent.
     */
    private final ChannelSearchDefinitionSetToPartitionIdBiMultiTable searchDefinitionSetToPartitionIdBiMultiMap = new ChannelSearchDefinitionSetToPartitionIdBiMultiTable();

    /**
     * Get the oldest completed scan time among the given collection partitions of this channel. Returns empty if any of
     * the partitions has no completed scan.
     */
    public Optional<Instant> getOldestScanForPartitions(String channelId, Set<String> partitionIds) {
        checkChannelId(channelId);
        // Partition ids that map to no search definition set, or to a set with no scan row, are
        // skipped, so an empty or unknown input gives an empty Optional from min, not an error.
        synchronized (scanTimeByChannelAndSearchDefinitions) {
            Map<Set<SearchDefinition>, Optional<Instant>> scanTimesForChannel = scanTimeByChannelAndSearchDefinitions
                    .row(channelId);
            Stream<Set<SearchDefinition>> searchDefinitions = partitionIds.stream()
                    .map(partitionId -> searchDefinitionSetToPartitionIdBiMultiMap
                            .getSearchDefinitionsByPartitionId(channelId, partitionId))
                    .flatMap(Collection::stream).filter(Objects::nonNull);
            List<Optional<Instant>> scanTimes = searchDefinitions
                    .map(scanTimesForChannel::get).filter(Objects::nonNull).collect(Collectors.toList());
            // Optional.empty marks a scan that has started but not completed; if any is present,
            // the result is empty.
            List<Instant> actualScanTimes = scanTimes.stream().flatMap(o -> o.stream()).collect(Collectors.toList());

            if (actualScanTimes.size() != scanTimes.size()) {
                // one entry has no scan time, which means some partition was not fully scanned
                return Optional.empty();
            }

            return actualScanTimes.stream().min(Instant::compareTo);
        }
    }

    /**
     * Tell the tracker that a scan for this set of search definitions has started.
     */
    public void scanStarted(String channelId, Set<SearchDefinition> searchDefinitions,
            Set<String> collectionPartitionIds) {
        checkChannelId(channelId);
        checkSearchDefinitions(searchDefinitions);

        synchronized (scanTimeByChannelAndSearchDefinitions) {
            // putIfAbsent keeps an earlier completion time when a set is scanned again, so a
            // restarted scan does not make the channel look unscanned.
            scanTimeByChannelAndSearchDefinitions.row(channelId).putIfAbsent(searchDefinitions, Optional.empty());
            searchDefinitionSetToPartitionIdBiMultiMap.add(channelId, searchDefinitions, collectionPartitionIds);
        }
    }

    /**
     * Tell the tracker that a full scan for this set of search definitions has completed. If no scan has been started
     * for the given channel/search definitions, this method will throw an IllegalStateException.
     */
    public void fullScanCompleted(String channelId, Set<SearchDefinition> searchDefinitions, Instant scanStartTime) {
        checkChannelId(channelId);
        checkSearchDefinitions(searchDefinitions);
        checkNotNull(scanStartTime);
        synchronized (scanTimeByChannelAndSearchDefinitions) {
            Optional<Instant> previousValue = scanTimeByChannelAndSearchDefinitions.put(channelId,
                    searchDefinitions, Optional.of(scanStartTime));
            // A null previous value means scanStarted was never called; the put has already
            // happened before the exception.
            checkState(previousValue != null);
        }
    }

    /**
     * Copies the scan time and the partition ids mapped to the old search definitions to the new search definitions,
     * if a scan is tracked for the old search definitions.
     */
    public void copyScanToNewSearchDefinition(String channelId, Set<SearchDefinition> oldSearchDefinitions,
            Set<SearchDefinition> newSearchDefinitions) {
        checkChannelId(channelId);
        checkSearchDefinitions(oldSearchDefinitions);
        checkSearchDefinitions(newSearchDefinitions);

        synchronized (scanTimeByChannelAndSearchDefinitions) {
            Optional<Instant> previousValue = scanTimeByChannelAndSearchDefinitions.get(channelId,
                    oldSearchDefinitions);
            // A null from the table means no scan is tracked, so nothing is copied; an empty
            // Optional still counts and is copied.
            if (previousValue != null) {
                scanTimeByChannelAndSearchDefinitions.put(channelId, newSearchDefinitions, previousValue);

                searchDefinitionSetToPartitionIdBiMultiMap.copyPartitionIdsToNewSearchDefinitionSet(channelId,
                        oldSearchDefinitions, newSearchDefinitions);
            }
        }
    }

    /**
     * Tell the tracker that we should forget about this set of search definitions.
     */
    public void removeScan(String channelId, Set<SearchDefinition> searchDefinitions) {
        checkChannelId(channelId);
        checkSearchDefinitions(searchDefinitions);
        synchronized (scanTimeByChannelAndSearchDefinitions) {
            scanTimeByChannelAndSearchDefinitions.remove(channelId, searchDefinitions);
            searchDefinitionSetToPartitionIdBiMultiMap.removeSearchDefinitionSet(channelId, searchDefinitions);
        }
    }

    private static void checkChannelId(String channelId) {
        checkNotNull(channelId);
        // Empty ids and empty definition sets are rejected so every row and column key is
        // meaningful.
        checkArgument(!channelId.isEmpty());
    }

    private static void checkSearchDefinitions(Set<SearchDefinition> searchDefinitions) {
        checkNotNull(searchDefinitions);
        checkArgument(!searchDefinitions.isEmpty());
    }

}

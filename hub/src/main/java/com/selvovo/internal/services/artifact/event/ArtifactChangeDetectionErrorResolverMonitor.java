package com.selvovo.internal.services.artifact.event;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.scope.RefreshOnProcessingRestart;

import java.util.HashSet;
import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * A change detection monitor that is used to determine when error resolution checks should be made.
 */
@Component
@RefreshOnProcessingRestart
class ArtifactChangeDetectionErrorResolverMonitor extends ArtifactChangeDetectionMonitor {

    /**
     * Guarded by its own monitor because search callbacks and getAndClearSuccessfulRuns may run on
     * different threads.
     */
    private final Set<CollectionPartition> successfulRuns = new HashSet<>();

    @Override
    public void searchCompletedSuccessfully(PartitionChangeDetections changeDetections) {
        synchronized (successfulRuns) {
            successfulRuns.addAll(changeDetections.getPartitions());
        }
    }

    @Override
    public void searchFailed(PartitionChangeDetections changeDetections) {
        synchronized (successfulRuns) {
            // A failure removes a partition that succeeded earlier in the same interval, so its
            // errors are not resolved.
            successfulRuns.removeAll(changeDetections.getPartitions());
        }
    }

    /**
     * Retrieve all of the partitions that had successful scans since the last call of this method and clear all
     * retrieved partitions.
     *
     * @return a non null set of partitions that had successful scans.
     */
    public Set<CollectionPartition> getAndClearSuccessfulRuns() {

        Set<CollectionPartition> currentSuccessfulRuns;
        synchronized (this.successfulRuns) {
            // The copy and the clear happen under one lock, so a success recorded at the same time
            // is neither lost nor returned twice.
            currentSuccessfulRuns = ImmutableSet.copyOf(this.successfulRuns);
            this.successfulRuns.clear();
        }

        return currentSuccessfulRuns;
    }
}

package com.selvovo.internal.services.artifact.event;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.hub.artifact.ArtifactRevisionStorageService.CompareResult;
import com.selvovo.hub.collection.CollectionPartition;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Counts consecutive unchanged results to decide when a search may stop early. Repeats do not add
 * to the count but do not reset it either: the same revision twice in a row, or a handle already
 * seen.
 */
class ChangeDetectionSearchStrategyVisitor {
    /**
     * shouldContinue uses "<=", so dropping out takes 8 counted unchanged results, not 7.
     */
    static final int MINIMUM_CONSECUTIVE_UNCHANGED_AND_VISITED = 7;
    // This number is to prevent unbounded use of memory in case someone has an account with a LOT of accessible
    // artifacts. If the visitor has reached this size, it stops trying to track whether an artifact has been visited
    // (but will continue to track the most recent revision seen).
    private static final int MAXIMUM_TRACKED_HANDLES = 100000;

    private final PartitionChangeDetections partitionChangeDetections;
    private final boolean isAnyPartitionFullScan;
    private final boolean shouldTrackArtifacts;
    private int consecutiveUnchangedRevisions;
    /**
     * Stores hash codes only, so two different handles with equal hashes count as one, and the
     * second is not counted.
     */
    private final Set<Integer> encounteredArtifactHandleHashes = new HashSet<>();
    private final int maximumTrackedHandles;
    @Nullable
    private Revision lastRevisionEncountered;

    public ChangeDetectionSearchStrategyVisitor(PartitionChangeDetections partitionChangeDetections) {
        this(partitionChangeDetections, MAXIMUM_TRACKED_HANDLES);
    }

    ChangeDetectionSearchStrategyVisitor(PartitionChangeDetections partitionChangeDetections,
                                         int maximumTrackedHandles) {
        this.partitionChangeDetections = checkNotNull(partitionChangeDetections);
        this.isAnyPartitionFullScan = partitionChangeDetections.isAnyPartitionFullScan();
        this.shouldTrackArtifacts = partitionChangeDetections.shouldTrackArtifacts();
        this.maximumTrackedHandles = maximumTrackedHandles;
    }

    public boolean canTriggerShortCircuit() {
        return !isAnyPartitionFullScan;
    }

    public boolean isFullScan() {
        return isAnyPartitionFullScan;
    }

    public boolean shouldTrackArtifacts() {
        return shouldTrackArtifacts;
    }

    public void visit(ArtifactHandle artifactHandle, CompareResult compareResult, Revision revision) {
        checkNotNull(revision, "Must provide a revision");

        // Any result other than unchanged resets the run to zero, whatever the revision or handle.
        if (compareResult == CompareResult.UNCHANGED_FROM_SUCCESSFUL_SEARCH) {
            if (shouldCountRevision(revision) && shouldCountArtifact(artifactHandle)) {
                consecutiveUnchangedRevisions++;
            }
        } else {
            consecutiveUnchangedRevisions = 0;
        }

        lastRevisionEncountered = revision;
        // Handles are recorded only when short circuiting is possible; past the limit, new handles
        // are no longer recorded, so they are always counted as unseen.
        if (canTriggerShortCircuit() && encounteredArtifactHandleHashes.size() < maximumTrackedHandles) {
            encounteredArtifactHandleHashes.add(artifactHandle.hashCode());
        }
    }

    private boolean shouldCountRevision(Revision revision) {
        return !revision.equals(lastRevisionEncountered);
    }

    private boolean shouldCountArtifact(ArtifactHandle artifactHandle) {
        return !encounteredArtifactHandleHashes.contains(artifactHandle.hashCode());
    }

    public ChangeDetectionSearchStrategy getPartitionSearchStrategy(CollectionPartition partition) {
        return partitionChangeDetections.getSearchStrategy(partition);
    }

    /**
     * Reads the partitions each call rather than the values cached in the constructor.
     */
    public boolean shouldContinue() {
        // We will continue if we are a full scan, early dropout is not allowed, or we have not seen enough consecutive
        // unchanged revisions to allow early dropout.
        return partitionChangeDetections.isAnyPartitionFullScan() || !partitionChangeDetections.isEarlyDropoutAllowed()
                || consecutiveUnchangedRevisions <= MINIMUM_CONSECUTIVE_UNCHANGED_AND_VISITED;
    }

}

/*
 * Immutable summary of one change-detection run: when it started, whether it was aborted, how many
 * new or change events it produced, and per-partition strategy details. Partition questions are
 * delegated to the stored PartitionChangeDetections.
 */
package com.selvovo.internal.services.artifact.event;

import com.google.common.base.Preconditions;
import com.selvovo.hub.collection.CollectionPartition;

import java.time.Instant;

class ChangeDetectionResult {
	private final Instant start;
	private final boolean aborted;
	private final int changedOrNewCount;
	private final PartitionChangeDetections changeDetections;

	ChangeDetectionResult(Instant start, int changedOrNewCount, boolean aborted,
			PartitionChangeDetections changeDetections) {
		// Start is required; the other values are stored as given.
		this.start = Preconditions.checkNotNull(start);
		this.changedOrNewCount = changedOrNewCount;
		this.aborted = aborted;
		this.changeDetections = changeDetections;
	}

	public Instant getStart() {
		return start;
	}

	public boolean isAborted() {
		return aborted;
	}

	public boolean isAnyPartitionFullScan() {
		return changeDetections.isAnyPartitionFullScan();
	}

	public boolean isFullScan(CollectionPartition partition) {
		return changeDetections.getSearchStrategy(partition).getScanType().isFullScan();
	}

	/**
	 * True when the partition's observe-event strategy could generate events, not that any were
	 * generated.
	 */
	public boolean isObserveEventGeneration(CollectionPartition partition) {
		return changeDetections.getSearchStrategy(partition).getObserveEventGenerationStrategy().couldGenerateEvents();
	}

	public int getChangedOrNewCount() {
		return changedOrNewCount;
	}
}

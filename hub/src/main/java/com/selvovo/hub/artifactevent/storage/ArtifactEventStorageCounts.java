package com.selvovo.hub.artifactevent.storage;

import com.google.common.base.MoreObjects;

/**
 * Counts of artifact event storage entries.
 */
public class ArtifactEventStorageCounts {
	/**
	 * No relation between the three counts is checked here.
	 */
	private final long total;
	private final long pending;
	private final long error;

	public ArtifactEventStorageCounts(long total, long pending, long error) {
		super();
		this.total = total;
		this.pending = pending;
		this.error = error;
	}

	/**
	 * @return total entries
	 */
	public long getTotal() {
		return total;
	}

	/**
	 * @return total number of pending entries
	 */
	public long getPending() {
		return pending;
	}

	/**
	 * @return total number of entries with execution errors
	 */
	public long getError() {
		return error;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(ArtifactEventStorageCounts.class).add("total", total).add("pending", pending)
				.add("error", error).toString();
	}
}

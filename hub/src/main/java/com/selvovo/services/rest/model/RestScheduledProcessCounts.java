/*
 * Immutable trio of long counters for processing, failed and completed processes. The constructor
 * stores them as given, with no check for negative values and no check of how they relate.
 */
package com.selvovo.services.rest.model;

public class RestScheduledProcessCounts {

	private final long processing;
	private final long failed;
	private final long completed;

	public RestScheduledProcessCounts(long processing, long failed, long completed) {
		this.processing = processing;
		this.failed = failed;
		this.completed = completed;
	}

	public long getProcessing() {
		return processing;
	}

	public long getFailed() {
		return failed;
	}

	public long getCompleted() {
		return completed;
	}
}

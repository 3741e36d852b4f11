/*
 * Immutable pair of optional thread counts, one for processing and one for change detection.
 * Either may be null, and there is no range check, so zero or negative values pass through
 * unchanged.
 */
package com.selvovo.services.rest.model;

import org.eclipse.jdt.annotation.Nullable;

public class RestThreadPoolSizeOverride {

	@Nullable
	private final Long processingThreads;

	@Nullable
	private final Long changeDetectionThreads;

	public RestThreadPoolSizeOverride(@Nullable Long processingThreads, @Nullable Long changeDetectionThreads) {
		this.processingThreads = processingThreads;
		this.changeDetectionThreads = changeDetectionThreads;
	}

	@Nullable
	public Long getProcessingThreads() {
		return processingThreads;
	}

	@Nullable
	public Long getChangeDetectionThreads() {
		return changeDetectionThreads;
	}

}

/*
 * Immutable snapshot of an import run's progress. It holds a required process id, the number of
 * entries processed, and done and failed flags, which match what StateImportProcess exposes.
 */
package com.selvovo.hub.state.transfer.imports;

import com.google.common.base.Preconditions;

public class StateImportProgress {

	private final String processId;
	private final int entriesProcessed;
	private final boolean isDone;
	private final boolean hasFailed;

	public StateImportProgress(String processId, int entriesProcessed, boolean isDone, boolean hasFailed) {
		this.processId = Preconditions.checkNotNull(processId);
		this.entriesProcessed = entriesProcessed;
		this.isDone = isDone;
		this.hasFailed = hasFailed;
	}

	public String getProcessId() {
		return processId;
	}

	public int getEntriesProcessed() {
		return entriesProcessed;
	}

	public boolean isDone() {
		return isDone;
	}

	public boolean hasFailed() {
		return hasFailed;
	}
}

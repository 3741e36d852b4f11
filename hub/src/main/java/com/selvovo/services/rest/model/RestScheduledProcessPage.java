/*
 * One page of scheduled processes, with a total and a starting offset. Both numbers are stored
 * unchecked.
 */
package com.selvovo.services.rest.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class RestScheduledProcessPage {

	private final int total;
	private final int offset;
	private final List<RestScheduledProcess> processes;

	public RestScheduledProcessPage(int total, int offset, @NonNull List<RestScheduledProcess> processes) {
		this.total = total;
		this.offset = offset;
		// ImmutableList.copyOf takes a snapshot, so later changes to the caller's list don't show
		// here. It throws a NullPointerException if the list or any element is null.
		this.processes = ImmutableList.copyOf(processes);
	}

	public int getTotal() {
		return total;
	}

	public int getOffset() {
		return offset;
	}

	public List<RestScheduledProcess> getProcesses() {
		return processes;
	}

}

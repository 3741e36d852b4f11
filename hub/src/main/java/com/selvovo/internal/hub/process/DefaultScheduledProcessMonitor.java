/*
 * Reports which scheduled processes are running right now by asking the process scheduler for its
 * running process.
 */
package com.selvovo.internal.hub.process;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessMonitor;

import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultScheduledProcessMonitor implements ScheduledProcessMonitor {

	private final ProcessScheduler processScheduler;

	@Inject
	DefaultScheduledProcessMonitor(ProcessScheduler processScheduler) {
		this.processScheduler = processScheduler;
	}

	@Override
	public Set<String> getCurrentlyProcessingProcessIds() {
		// Returns a one-element set with the running process's id, or an empty set when the
		// scheduler reports none, so the result never holds more than one id.
		return processScheduler.getRunningProcess().map(ScheduledProcess::getId).map(ImmutableSet::of).orElseGet(ImmutableSet::of);
	}
}

/*
 * Listens for the processing lifecycle start event and tells the process scheduler to start
 * processes, so scheduling begins only once that event is delivered.
 */
package com.selvovo.internal.hub.process;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.lifecycle.ProcessingLifecycleListener;
import com.selvovo.hub.lifecycle.events.ProcessingLifecycleStartEvent;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ProcessLifecycle implements ProcessingLifecycleListener<ProcessingLifecycleStartEvent> {

	private final ProcessScheduler processScheduler;

	@Inject
	ProcessLifecycle(ProcessScheduler processScheduler) {
		this.processScheduler = checkNotNull(processScheduler);
	}

	@Override
	public void onProcessingLifecycleEvent(ProcessingLifecycleStartEvent event) {
		// Only the event type matters; the event's contents are not read.
		processScheduler.startProcesses();
	}

}

/*
 * Starts periodic aggregation of connection-disabled errors when processing starts; each start
 * event schedules the aggregator on the processing-scoped executor.
 */
package com.selvovo.internal.hub.repository.error;

import com.selvovo.hub.lifecycle.ProcessingLifecycleListener;
import com.selvovo.hub.lifecycle.events.ProcessingLifecycleStartEvent;
import com.selvovo.hub.scope.ProcessingScope;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class RepositoryConnectionDisabledErrorLifecycle implements
		ProcessingLifecycleListener<ProcessingLifecycleStartEvent> {

	private final ScheduledExecutorService scheduledExecutorService;

	private final RepositoryConnectionDisabledErrorAggregator aggregator;

	@Inject
	RepositoryConnectionDisabledErrorLifecycle(@ProcessingScope ScheduledExecutorService scheduledExecutorService,
			RepositoryConnectionDisabledErrorAggregator aggregator) {
		this.scheduledExecutorService = scheduledExecutorService;
		this.aggregator = aggregator;
	}

	@Override
	public void onProcessingLifecycleEvent(ProcessingLifecycleStartEvent event) {
		// Runs at once, then one minute after each run ends; if a run throws, the executor stops
		// later runs of this schedule.
		scheduledExecutorService.scheduleWithFixedDelay(aggregator, 0L, 1L, TimeUnit.MINUTES);
	}
}

/*
 * Starts the periodic person metadata retrieval when processing begins. On the start event it
 * schedules retrievePersonMetadata on the processing-scoped executor, first after five minutes and
 * then one day after each run finishes.
 */
package com.selvovo.internal.hub.person;

import com.google.common.base.Preconditions;
import com.selvovo.hub.lifecycle.ProcessingLifecycleListener;
import com.selvovo.hub.lifecycle.events.ProcessingLifecycleStartEvent;
import com.selvovo.hub.person.PersonMetadataRetrievalService;
import com.selvovo.hub.scope.ProcessingScope;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class PersonMetadataRetrievalLifecycle implements ProcessingLifecycleListener<ProcessingLifecycleStartEvent> {
	private final ScheduledExecutorService scheduledExecutorService;
	private final PersonMetadataRetrievalService personMetadataRetrievalService;

	@Inject
	public PersonMetadataRetrievalLifecycle(@ProcessingScope ScheduledExecutorService scheduledExecutorService,
			PersonMetadataRetrievalService personMetadataRetrievalService) {
		this.scheduledExecutorService = Preconditions.checkNotNull(scheduledExecutorService);
		this.personMetadataRetrievalService = Preconditions.checkNotNull(personMetadataRetrievalService);
	}

	@Override
	public void onProcessingLifecycleEvent(ProcessingLifecycleStartEvent event) {
		// scheduleWithFixedDelay counts the day from the end of each run, so runs never overlap;
		// if a run throws, later runs are suppressed. Each start event adds another schedule.
		scheduledExecutorService.scheduleWithFixedDelay(personMetadataRetrievalService::retrievePersonMetadata, 5,
				TimeUnit.DAYS.toMinutes(1), TimeUnit.MINUTES);
	}
}

/*
 * Starts the periodic backoff error replacer when processing starts. The start event schedules it
 * on the processing-scoped executor to run at once and then one minute after each run finishes.
 */
package com.selvovo.internal.hub.repository.error;

import static com.google.common.base.Preconditions.checkNotNull;
import static java.util.concurrent.TimeUnit.MINUTES;

import com.selvovo.hub.lifecycle.ProcessingLifecycleListener;
import com.selvovo.hub.lifecycle.events.ProcessingLifecycleStartEvent;
import com.selvovo.hub.scope.ProcessingScope;

import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class RepositoryBackoffErrorLifecycle implements ProcessingLifecycleListener<ProcessingLifecycleStartEvent> {

	private final ScheduledExecutorService scheduledExecutorService;
	private final RepositoryBackoffErrorReplacer replacer;

	@Inject
	RepositoryBackoffErrorLifecycle(
			@ProcessingScope ScheduledExecutorService scheduledExecutorService,
			RepositoryBackoffErrorReplacer replacer) {
		this.scheduledExecutorService = checkNotNull(scheduledExecutorService);
		this.replacer = checkNotNull(replacer);
	}

	@Override
	public void onProcessingLifecycleEvent(ProcessingLifecycleStartEvent event) {
		// Each start event adds another schedule. An exception thrown from the replacer stops its
		// later runs, because ScheduledExecutorService suppresses them.
		scheduledExecutorService.scheduleWithFixedDelay(replacer, 0, 1, MINUTES);
	}

}

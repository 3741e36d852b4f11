/*
 * Connects the processing lifecycle to the scheduler wrapper: a start event starts it with its
 * listeners attached, and a stop event shuts it down, waiting for and then interrupting running
 * jobs.
 */
package com.selvovo.hub.scheduler;

import com.selvovo.hub.lifecycle.ProcessingLifecycleListener;
import com.selvovo.hub.lifecycle.events.ProcessingLifecycleEvent;
import com.selvovo.hub.lifecycle.events.ProcessingLifecycleStartEvent;
import com.selvovo.hub.lifecycle.events.ProcessingLifecycleStopEvent;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class HubSchedulerProcessingServiceLifecycle implements ProcessingLifecycleListener<ProcessingLifecycleEvent> {

    private final HubScheduler scheduler;

    @Inject
    HubSchedulerProcessingServiceLifecycle(HubScheduler scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * Any other event type is ignored.
     */
    @Override
    public void onProcessingLifecycleEvent(ProcessingLifecycleEvent event) {
        if (event instanceof ProcessingLifecycleStartEvent) {
            scheduler.start();
        } else if (event instanceof ProcessingLifecycleStopEvent) {
            scheduler.shutdown();
        }
    }
}

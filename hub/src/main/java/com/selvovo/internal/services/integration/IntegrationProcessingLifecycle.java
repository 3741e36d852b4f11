/*
 * Turns processing-lifecycle events into starting and stopping each integration style's own
 * lifecycle. A start event clears the connector's stored statuses and queues asynchronous cleanup
 * of entries tied to deleted integrations. It then asks each IntegrationStyle for its lifecycle,
 * records it and starts it. A prepare-stop event drains the recorded lifecycles and stops each
 * one. Both paths hold the same lock so a start and a stop never interleave, and status tells
 * callers whether the last start ran to the end.
 */
package com.selvovo.internal.services.integration;

import com.selvovo.hub.executor.HubExecutorService;
import com.selvovo.hub.executor.ProcessStatus;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.integration.IntegrationServiceLifecycle;
import com.selvovo.hub.integration.IntegrationStyle;
import com.selvovo.hub.lifecycle.ProcessingLifecycleListener;
import com.selvovo.hub.lifecycle.events.ProcessingLifecycleEvent;
import com.selvovo.hub.lifecycle.events.ProcessingLifecyclePrepareStopEvent;
import com.selvovo.hub.lifecycle.events.ProcessingLifecycleStartEvent;
import com.selvovo.hub.scope.ApplicationScope;
import com.selvovo.services.integration.IntegrationCleanupService;
import com.selvovo.services.integration.RetryingIntegrationArtifactEventSourceConnector;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * Manages the start and stop lifecycle for all integrations.
 */
@Component
public class IntegrationProcessingLifecycle implements ProcessingLifecycleListener<ProcessingLifecycleEvent> {

    /**
     * Private monitor object, used only to synchronize start and stop.
     */
    private final Object lock = new Object[] {};
    private final Set<IntegrationStyle> integrationStyles;
    private final ApplicationContext context;
    private final IntegrationCleanupService cleanUpService;
    private final IntegrationService integrationService;
    /**
     * Holds the lifecycles started by start, in start order. Stop empties it, so a second stop
     * with no start in between finds nothing to stop.
     */
    private final Queue<IntegrationServiceLifecycle> lifecycles = new LinkedList<IntegrationServiceLifecycle>();
    private final HubExecutorService hubExecutorService;
    /**
     * PENDING until the first start, IN_PROGRESS while start runs, and COMPLETED once every
     * style's lifecycle has started; stop leaves it unchanged.
     */
    private final AtomicReference<ProcessStatus> status = new AtomicReference<ProcessStatus>(ProcessStatus.PENDING);
    private final RetryingIntegrationArtifactEventSourceConnector retryingIntegrationArtifactEventSourceConnector;

    @Inject
    public IntegrationProcessingLifecycle(Set<IntegrationStyle> integrationStyles, ApplicationContext context,
            IntegrationCleanupService cleanUpService, IntegrationService integrationService,
            @ApplicationScope HubExecutorService hubExecutorService,
            RetryingIntegrationArtifactEventSourceConnector retryingIntegrationArtifactEventSourceConnector) {
        this.integrationStyles = integrationStyles;
        this.context = context;
        this.cleanUpService = cleanUpService;
        this.integrationService = integrationService;
        this.hubExecutorService = hubExecutorService;
        this.retryingIntegrationArtifactEventSourceConnector = retryingIntegrationArtifactEventSourceConnector;
    }

    @Override
    public void onProcessingLifecycleEvent(ProcessingLifecycleEvent event) {
        // Any event that is neither a start nor a prepare-stop event is ignored.
        if (event instanceof ProcessingLifecycleStartEvent) {
            start();
        } else if (event instanceof ProcessingLifecyclePrepareStopEvent) {
            stop();
        }
    }

    public boolean isStarted() {
        // True only after a start has finished without throwing; if a lifecycle's start throws,
        // status stays IN_PROGRESS.
        return status.get().equals(ProcessStatus.COMPLETED);
    }

    private void start() {
        synchronized (lock) {
            status.set(ProcessStatus.IN_PROGRESS);
            retryingIntegrationArtifactEventSourceConnector.clearStatuses();
            // Do not hold up the start() processing for cleanup.
            if (!(integrationService.list().isEmpty())) {
                hubExecutorService.submit(() -> cleanUpService.removeEntriesAssociatedWithDeletedIntegrations());
            }

            for (IntegrationStyle integrationStyle : integrationStyles) {
                IntegrationServiceLifecycle lifecycle = integrationStyle.getProcessingLifecycle(context);
                // The lifecycle is queued before its start is called, so one whose start throws is
                // still stopped by the next stop.
                lifecycles.add(lifecycle);
                lifecycle.start();
            }
            status.set(ProcessStatus.COMPLETED);
        }
    }

    private void stop() {
        synchronized (lock) {
            // Polling from the head stops lifecycles in the order they were started and removes
            // each one as it is stopped.
            IntegrationServiceLifecycle lifecycle = lifecycles.poll();

            while (lifecycle != null) {
                lifecycle.stop();
                lifecycle = lifecycles.poll();
            }
        }
    }
}

/*
 * Runs the application error resolver repeatedly on the processing-scoped executor once processing
 * starts. The start event calls schedule, which submits a one-shot task delayed by the configured
 * interval. Each task calls the resolver and then schedules the next one, so there is a full
 * interval between the end of one run and the start of the next. The chain ends when the executor
 * rejects a new task.
 */
package com.selvovo.internal.services.error;

import com.google.common.base.Preconditions;
import com.selvovo.hub.error.ApplicationErrorResolverService;
import com.selvovo.hub.executor.HubExecutorService;
import com.selvovo.hub.lifecycle.ProcessingLifecycleListener;
import com.selvovo.hub.lifecycle.events.ProcessingLifecycleStartEvent;
import com.selvovo.hub.scope.ProcessingScope;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
class ApplicationErrorResolverScheduler implements ProcessingLifecycleListener<ProcessingLifecycleStartEvent> {
    private final HubExecutorService executorService;
    private final ApplicationErrorResolverService errorResolver;
    private final ApplicationErrorResolverSchedulerSettings settings;
    private final Logger logger;

    @Component
    static class ApplicationErrorResolverSchedulerSettings {
        final long interval;

        @Inject
        public ApplicationErrorResolverSchedulerSettings() {
            this(1, TimeUnit.MINUTES);
        }

        public ApplicationErrorResolverSchedulerSettings(long value, TimeUnit unit) {
            // Zero or negative delays are rejected, so tasks are never scheduled back to back.
            Preconditions.checkArgument(value > 0);
            Preconditions.checkNotNull(unit);
            this.interval = unit.toMillis(value);
        }
    }

    @Inject
    ApplicationErrorResolverScheduler(@ProcessingScope HubExecutorService executorService,
            ApplicationErrorResolverService errorResolver, ApplicationErrorResolverSchedulerSettings settings) {
        this(executorService, errorResolver, settings, LoggerFactory.getLogger(ApplicationErrorResolverScheduler.class));
    }

    /**
     * Takes the logger as an argument so a caller can supply its own; the injected constructor
     * uses the class logger.
     */
    ApplicationErrorResolverScheduler(HubExecutorService executorService,
            ApplicationErrorResolverService errorResolver, ApplicationErrorResolverSchedulerSettings settings, Logger logger) {
        this.executorService = Preconditions.checkNotNull(executorService);
        this.errorResolver = Preconditions.checkNotNull(errorResolver);
        this.settings = Preconditions.checkNotNull(settings);
        this.logger = logger;
    }

    void schedule() {
        executorService.schedule(new Runnable() {
            @Override
            public void run() {
                // If resolveErrors throws, the failure is logged and the next run is still
                // scheduled.
                try {
                    resolveErrors();
                } catch (RuntimeException e) {
                    logger.warn("Error resolver run failed.", e);
                }
                try {
                    schedule();
                } catch (RejectedExecutionException e) {
                    // A rejection ends the chain quietly and is logged at info with only the
                    // exception's class and message.
                    logger.info("Scheduling of error resolver failed. {}: {}", e.getClass().getName(), e.getMessage());
                }
            }
        }, this.settings.interval, TimeUnit.MILLISECONDS);
    }

    void resolveErrors() {
        errorResolver.resolveErrors();
    }

    @Override
    public void onProcessingLifecycleEvent(ProcessingLifecycleStartEvent __) {
        // Each start event begins its own chain, so repeated start events run the resolver on
        // several chains at once.
        schedule();
    }
}

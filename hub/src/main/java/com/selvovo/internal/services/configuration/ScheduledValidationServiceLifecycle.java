/*
 * Runs scheduled configuration validation periodically once processing starts and feeds the
 * results to the application error service. The start event triggers the first scheduling. After
 * that, each run validates and then schedules the next run after the configured delay, which
 * defaults to one hour. Each validation removes the errors it reports as resolved and adds the
 * ones it reports as new.
 */
package com.selvovo.internal.services.configuration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.configuration.validation.ConfigurationValidationService;
import com.selvovo.hub.configuration.validation.ValidationResult;
import com.selvovo.hub.error.ApplicationErrorPredicates;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.executor.HubExecutorService;
import com.selvovo.hub.lifecycle.ProcessingLifecycleListener;
import com.selvovo.hub.lifecycle.events.ProcessingLifecycleStartEvent;
import com.selvovo.hub.scope.ProcessingScope;

import java.time.Duration;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
class ScheduledValidationServiceLifecycle implements ProcessingLifecycleListener<ProcessingLifecycleStartEvent> {

    /**
     * The default delay between runs, used when Settings is created through its injected
     * no-argument constructor.
     */
    private static final Duration SCHEDULE_INTERVAL = Duration.ofHours(1);

    private final ScheduledValidationServiceLifecycle.Settings settings;
    private final HubExecutorService executorService;
    private final ApplicationErrorService errorService;
    private final ConfigurationValidationService validationService;

    /**
     * Holds the delay between runs. The injected constructor uses the one-hour default, while the
     * other constructor lets a caller supply any duration. A null interval throws when the first
     * run is scheduled.
     */
    @Component
    static class Settings {
        private final Duration interval;

        @Inject
        Settings() {
            this(ScheduledValidationServiceLifecycle.SCHEDULE_INTERVAL);
        }

        Settings(Duration interval) {
            this.interval = interval;
        }

    }

    @Inject
    ScheduledValidationServiceLifecycle(ScheduledValidationServiceLifecycle.Settings settings,
            @ProcessingScope HubExecutorService executorService, ApplicationErrorService errorService,
            ConfigurationValidationService validationService) {
        this.settings = checkNotNull(settings);
        this.executorService = checkNotNull(executorService);
        this.errorService = checkNotNull(errorService);
        this.validationService = checkNotNull(validationService);
    }

    @Override
    public void onProcessingLifecycleEvent(ProcessingLifecycleStartEvent event) {
        // Every start event begins its own chain of runs.
        schedule();
    }

    /**
     * Each run schedules the next one only after validating, so runs never overlap and the gap is
     * measured from the end of the previous run. An exception thrown by validate is logged and the
     * next run is still scheduled.
     */
    void schedule() {
        // The delay is converted to milliseconds, so one hour becomes 3,600,000 ms. The first
        // validation happens one full interval after the start event, not immediately.
        executorService.schedule(new Runnable() {

            @Override
            public void run() {
                try {
                    validate();
                } catch (RuntimeException e) {
                    LoggerFactory.getLogger(ScheduledValidationServiceLifecycle.class)
                            .warn("Scheduled validation run failed.", e);
                }
                try {
                    schedule();
                } catch (RejectedExecutionException e) {
                    // executor no longer accepts tasks - stop rescheduling.
                }
            }

        }, settings.interval.toMillis(), TimeUnit.MILLISECONDS);
    }

    /**
     * Runs synchronously on the executor thread of the scheduled task.
     */
    void validate() {
        ValidationResult validationResult = validationService.validateScheduled();
        // Errors matched by the resolved set are replaced with the new errors in a single call.
        errorService.replaceApplicationErrors(ApplicationErrorPredicates.in(validationResult.getResolvedErrors()),
                validationResult.getNewErrors());
    }

}

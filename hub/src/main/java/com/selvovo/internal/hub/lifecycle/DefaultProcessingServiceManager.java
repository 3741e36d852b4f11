/*
 * Starts, stops and restarts the hub's processing services by tracking a four-value status and
 * publishing lifecycle events, with every state change made under one lock. start refreshes
 * processing-restart beans, sets STARTING and hands the rest to the hub executor. That task checks
 * that the configuration is not partial, publishes the initialize event and validates the
 * configuration, swapping application errors. It then publishes the start event and moves to
 * STARTED unless a persistence-migration error exists. stop publishes prepare-stop, then stop.
 * submitCallable autowires tasks and runs them on the processing-scope scheduled executor, only
 * while STARTED.
 */
package com.selvovo.internal.hub.lifecycle;

import com.google.common.base.Preconditions;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.validation.ConfigurationValidationService;
import com.selvovo.hub.configuration.validation.ValidationResult;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorPredicates;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.error.ErrorSource;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.executor.HubExecutorService;
import com.selvovo.hub.lifecycle.ProcessingServiceManager;
import com.selvovo.hub.lifecycle.events.ProcessingLifecycleInitializeEvent;
import com.selvovo.hub.lifecycle.events.ProcessingLifecyclePrepareStopEvent;
import com.selvovo.hub.lifecycle.events.ProcessingLifecycleStartEvent;
import com.selvovo.hub.lifecycle.events.ProcessingLifecycleStopEvent;
import com.selvovo.hub.scope.BeanRefresher;
import com.selvovo.hub.scope.ProcessingScope;
import com.selvovo.hub.scope.RefreshOnProcessingRestart;
import com.selvovo.metrics.MetricsName;
import com.selvovo.metrics.MetricsService;

import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class DefaultProcessingServiceManager implements ProcessingServiceManager {

    private final ConfigurationManagementService configurationManagementService;

    /**
     * Only STARTED accepts submitted tasks, while STARTING also counts as running for stop and
     * restartIfStarted.
     */
    enum Status {
        STARTING, STARTED, STOPPING, STOPPED
    };

    /**
     * Serializes start, stop, restart and submitCallable. isStarted and isStarting read the status
     * without taking it.
     */
    private final Object lock = new Object();
    private final ApplicationErrorService errorService;
    private final Logger logger;
    /**
     * Begins as STOPPED. The AtomicReference lets the gauge and the asynchronous start task read
     * and update it outside the lock.
     */
    private final AtomicReference<Status> status = new AtomicReference<>(Status.STOPPED);
    private final ProcessingLifecycleEventPublisher eventPublisher;
    private final HubExecutorService hubExecutorService;
    private final ConfigurationValidationService configurationValidationService;
    private final ScheduledExecutorService scheduledExecutorService;
    private final ApplicationContext context;

    @Inject
    public DefaultProcessingServiceManager(@ProcessingScope ConfigurationManagementService configurationManagementService,
            ProcessingLifecycleEventPublisher eventPublisher, ApplicationErrorService errorService,
            MetricsService metricsService, @ProcessingScope HubExecutorService hubExecutorService,
            ConfigurationValidationService configurationValidationService,
            @ProcessingScope ScheduledExecutorService scheduledExecutorService,
            ApplicationContext context) {
        this(configurationManagementService, eventPublisher, errorService, LoggerFactory
                .getLogger(ProcessingServiceManager.class), metricsService, hubExecutorService,
                configurationValidationService, scheduledExecutorService, context);
    }

    DefaultProcessingServiceManager(ConfigurationManagementService configurationManagementService,
            ProcessingLifecycleEventPublisher eventPublisher, ApplicationErrorService errorService, Logger logger,
            MetricsService metricsService, HubExecutorService hubExecutorService,
            ConfigurationValidationService configurationValidationService,
            ScheduledExecutorService scheduledExecutorService,
            ApplicationContext context) {
        this.configurationManagementService = configurationManagementService;
        this.eventPublisher = eventPublisher;
        this.errorService = errorService;
        this.logger = logger;
        this.hubExecutorService = hubExecutorService;
        this.configurationValidationService = configurationValidationService;
        this.scheduledExecutorService = scheduledExecutorService;
        this.context = context;

        // The gauge reports the current status name, such as "STARTING", each time it is read.
        metricsService.registerGauge(MetricsName.name(ProcessingServiceManager.class, "status"),
                () -> status.get().name());
    }

    @Override
    public Future<?> start() {
        synchronized (lock) {
            logger.info("Starting hub services");
            // Only STARTED is rejected here, so start may be called again while an earlier start
            // is still STARTING.
            Preconditions.checkState(!isStarted(), "Services are already started");

            status.set(Status.STARTING);

            logger.info("Applying current configuration to processing services");
            // Beans marked RefreshOnProcessingRestart are refreshed on the calling thread before
            // doStart submits the startup work.
            context.getBean(BeanRefresher.class).refreshBeans(RefreshOnProcessingRestart.class);

            // Returns once the startup task is submitted, without waiting for it to run.
            return doStart();
        }
    }

    @Override
    public Optional<Future<?>> restartIfStarted() {
        synchronized (lock) {
            // Re-entering the lock from restart is allowed because Java monitors are re-entrant.
            // STOPPED or STOPPING yields an empty Optional.
            if (isStarted() || isStarting()) {
                return Optional.of(restart());
            }
        }
        return Optional.empty();
    }

    @Override
    public boolean isStarted() {
        return status.get() == Status.STARTED;
    }

    @Override
    public boolean isStarting() {
        return status.get() == Status.STARTING;
    }

    /**
     * stop and start run under one hold of the lock, so no other start, stop or submission can
     * come in between them.
     */
    Future<?> restart() {
        synchronized (lock) {
            logger.info("Restarting hub services");
            stop();
            return start();
        }
    }

    Future<?> doStart() {
        return hubExecutorService.submit(() -> {
            // With a partial configuration the task returns early and the status stays STARTING,
            // so a later restartIfStarted retries the whole start.
            if (!checkServiceStartupConditions()) {
                return;
            }

            // Initialize
            eventPublisher.publish(new ProcessingLifecycleInitializeEvent());

            // Validate. Resolve or create errors.
            validateConfiguration();

            // Start
            publishStartEvent();
        });
    }

    private void validateConfiguration() {
        ValidationResult validationResult = configurationValidationService.validate();
        // Errors that validation reports as resolved are matched by the in predicate and replaced
        // by the newly found errors in a single call.
        errorService.replaceApplicationErrors(
                ApplicationErrorPredicates.in(validationResult.getResolvedErrors()),
                validationResult.getNewErrors());
    }

    private void publishStartEvent() {
        // Any persistence-migration error holds back the start event and leaves the status at
        // STARTING.
        if (!hasPersistenceMigrationFailure()) {
            eventPublisher.publish(new ProcessingLifecycleStartEvent());
            // Uses compareAndSet rather than set, so if stop ran meanwhile and moved the status to
            // STOPPING or STOPPED, it stays there instead of becoming STARTED.
            status.compareAndSet(Status.STARTING, Status.STARTED);
        } else {
            logger.warn("Services cannot be started due to a persisted data migration error");
        }
    }

    private boolean hasPersistenceMigrationFailure() {
        return errorService.listApplicationErrors().stream()
                .anyMatch(ApplicationErrorPredicates.withSource(ErrorSource.PERSISTENCE_MIGRATION));
    }

    @Override
    public void stop() {
        synchronized (lock) {
            // Stopping from STARTING is allowed, so a start whose task is still running, or was
            // held back, can be stopped.
            Preconditions.checkState(isStarted() || isStarting(), "Services are not started");
            status.set(Status.STOPPING);
            logger.info("Stopping hub services");
            // The status reads STOPPING while both events are published and becomes STOPPED only
            // after doStop returns.
            doStop();
            status.set(Status.STOPPED);
        }
    }

    void doStop() {
        // Prepare-stop is published before stop. The processing executor shutdown listener
        // subscribes to prepare-stop.
        eventPublisher.publish(new ProcessingLifecyclePrepareStopEvent());
        eventPublisher.publish(new ProcessingLifecycleStopEvent());
    }

    boolean checkServiceStartupConditions() {
        if (!checkConfigurationNotPartial()) {
            logger.warn("Services cannot be started because security is not initialized");
            return false;
        }
        return true;
    }

    private boolean checkConfigurationNotPartial() {
        boolean isPartial = configurationManagementService.isPartial();
        // Keeps the security-not-initialized error in step with the check: it is raised while the
        // configuration is partial and removed once it is not.
        createOrRemoveError(isPartial, LifecycleErrorType.PROCESSING_SERVICE_LIFECYCLE_SECURITY_NOT_INITALIZED);
        return !isPartial;
    }

    private void createOrRemoveError(boolean inError, ErrorType errorType) {
        Predicate<ApplicationError> errorTypePredicate = ApplicationErrorPredicates.matchesErrorType(errorType);
        // Creates at most one error per type. If that type is already listed, a true inError does
        // nothing. A false inError removes every error of the type, even when none exist.
        if (inError && !errorService.listApplicationErrors().stream().anyMatch(errorTypePredicate)) {
            errorService.createApplicationError(ApplicationError.builder(errorType)
                    .impact(ErrorImpact.BLOCKS_SERVICES).create());
        } else if (!inError) {
            errorService.removeApplicationErrors(errorTypePredicate);
        }
    }

    <T> Future<T> submitCallable(Callable<T> callable) {
        // Requires STARTED, so submissions made while STARTING or STOPPING fail with
        // IllegalStateException. Holding the lock keeps stop from running between the check and
        // the submission.
        synchronized (lock) {
            Preconditions.checkState(isStarted(), "Services are not started");

            // Inject dependencies into the callable before submitting it.
            context.getAutowireCapableBeanFactory().autowireBean(callable);

            // The executor carries the same ProcessingScope qualifier as the one the shutdown
            // listener shuts down on prepare-stop.
            return scheduledExecutorService.submit(callable);
        }
    }
}

/*
 * Reports whether hub activity processing is running, as a metrics health check named
 * activitiesCanProcess that needs the database. checkHealth works through ordered gates: a
 * recorded OutOfMemoryError makes it unhealthy, while a stopped or restarting processing service,
 * no eligible integrations, or an event source connector still scheduling jobs each make it
 * healthy early. Otherwise every eligible integration must have change detection jobs in the hub
 * scheduler, and then must not have stopped event processing. The first of these two to fail
 * decides the unhealthy result and its logged list of integration ids.
 */
package com.selvovo.internal.services;

import com.codahale.metrics.health.HealthCheck;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationErrorPredicates;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.error.ErrorTypes;
import com.selvovo.hub.health.NamedHealthCheck;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.lifecycle.ProcessingServiceManager;
import com.selvovo.hub.lifecycle.ServiceGate;
import com.selvovo.hub.scheduler.HubScheduler;
import com.selvovo.internal.services.artifact.event.EventProcessingStatus;
import com.selvovo.internal.services.error.BlockingApplicationErrorStore;
import com.selvovo.internal.services.integration.DefaultProcessingStatusHealthCheckService;
import com.selvovo.internal.services.integration.IntegrationProcessingLifecycle;
import com.selvovo.services.integration.ProcessingStatusHealthCheckIntegrationStyleMapping;
import com.selvovo.services.integration.ProcessingStatusHealthCheckService;
import com.selvovo.services.integration.RetryingIntegrationArtifactEventSourceConnector;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ProcessingStatusHealthCheck extends NamedHealthCheck {

    private final Logger log = LoggerFactory.getLogger(ProcessingStatusHealthCheck.class);

    private final HubScheduler hubScheduler;
    private final ProcessingServiceManager processingServiceManager;
    private final IntegrationService integrationService;
    private final RetryingIntegrationArtifactEventSourceConnector retryingIntegrationArtifactEventSourceConnector;
    private final ServiceGate serviceGate;
    private final HubContextService hubContextService;
    private final BlockingApplicationErrorStore blockingApplicationErrorStore;
    private final DefaultProcessingStatusHealthCheckService defaultProcessingStatusHealthCheckService;
    /**
     * Maps integration styles to the service deciding whether integrations of that style take part
     * in this check; styles with no mapping use defaultProcessingStatusHealthCheckService.
     */
    private final Set<ProcessingStatusHealthCheckIntegrationStyleMapping> processingStatusHealthCheckIntegrationStyleMapping;
    private final IntegrationProcessingLifecycle integrationProcessingLifecycle;
    private final EventProcessingStatus eventProcessingStatus;
    private final ApplicationErrorService errorService;

    @Override
    public String getName() {
        return "activitiesCanProcess";
    }

    @Override
    public HealthCheck.Result checkHealth() {
        // An OutOfMemoryError among the application errors makes the check unhealthy whatever the
        // integration state, so this test comes before all others.
        if (hasOutOfMemoryError()) {
            log.warn("Health check is unhealthy because hub has encountered an OutOfMemoryError");
            return HealthCheck.Result.unhealthy("Hub has encountered an OutOfMemoryError");
        } else if (!processingServiceManager.isStarted() || !integrationProcessingLifecycle.isStarted()) {
            log.debug("Health check is healthy because the processing service is currently restarting or has stopped");
            return HealthCheck.Result.healthy("The processing service is currently restarting or has stopped");
        }

        List<Integration> validIntegrations = getValidIntegrations();

        // With no integration passing every filter there is nothing to measure, which counts as
        // healthy.
        if (validIntegrations.isEmpty()) {
            log.debug("Health check is healthy because there are no valid integrations available");
            return HealthCheck.Result.healthy("There are no valid integrations available for the health check");
        }

        // Until the connector has finished, jobs may still be on their way into the scheduler, so
        // a missing job here would be a false alarm.
        if (!retryingIntegrationArtifactEventSourceConnector.isFinished()) {
            log.debug("Health check is healthy because change detection jobs are still currently being scheduled");
            return HealthCheck.Result.healthy("Change detection jobs are still currently being scheduled");
        }

        HealthCheck.Result changeDetectionJobSchedulingHealth = getChangeDetectionJobSchedulingHealth(validIntegrations);

        // Event scheduling is examined only once every valid integration has scheduled jobs, so at
        // most one of the two failures is reported per call.
        if (changeDetectionJobSchedulingHealth.isHealthy()) {
            return getEventSchedulingHealth(validIntegrations);
        } else {
            return changeDetectionJobSchedulingHealth;
        }
    }

    private boolean hasOutOfMemoryError() {
        // Scans the full list of application errors on every call, matching on the
        // OutOfMemoryError error type.
        return errorService.listApplicationErrors().stream().anyMatch(ApplicationErrorPredicates.matchesErrorType(ErrorTypes.outOfMemoryError()));
    }

    private List<Integration> getValidIntegrations() {
        // An integration is kept only if it is enabled, its style opts into the check, the service
        // gate lets its context process, and the blocking error store allows it. Filters run in
        // order per integration, so disabled ones never reach the style lookup and a hub context
        // is created only for those passing the first two.
        return integrationService.list().stream()
                .filter(integration -> integration.isEnabled())
                .filter(integration -> shouldRunHealthCheck(integration))
                .filter(integration -> serviceGate.canProcess(hubContextService.create(integration)))
                .filter(integration -> hasNoBlockingErrors(integration))
                .collect(Collectors.toList());
    }

    private boolean shouldRunHealthCheck(Integration integration) {
        // Takes the first mapping whose integration style id equals the integration's; because the
        // mappings are a Set, which one wins when two share an id depends on iteration order.
        // Example: a style with no mapping falls back to the default service.
        ProcessingStatusHealthCheckService processingStatusHealthCheckService = processingStatusHealthCheckIntegrationStyleMapping.stream()
                .filter(m -> m.getIntegrationStyle().getId().equals(integration.getIntegrationStyle().getId()))
                .map(m -> m.getProcessingStatusHealthCheckService())
                .findFirst()
                .orElse(defaultProcessingStatusHealthCheckService);
        return processingStatusHealthCheckService.shouldRunHealthCheck();
    }

    private boolean hasNoBlockingErrors(Integration integration) {
        // Leaving out integrations that cannot process keeps their idle jobs or events from making
        // the check unhealthy.
        return blockingApplicationErrorStore.canProcess(hubContextService.create(integration));
    }

    private HealthCheck.Result getChangeDetectionJobSchedulingHealth(List<Integration> validIntegrations) {
        List<Integration> unhealthyIntegrations = getIntegrationsWithoutChangeDetectionJobs(validIntegrations);

        // Healthy only when every valid integration has jobs and triggers in the scheduler.
        if (unhealthyIntegrations.isEmpty()) {
            return HealthCheck.Result.healthy();
        }

        // The log names the offending integration ids joined by commas, such as "a, b", while the
        // returned message names none of them.
        log.warn("Health check is unhealthy because there are no change detection jobs scheduled for integration(s) {}", unhealthyIntegrations.stream()
                .map(integration -> integration.getId())
                .collect(Collectors.joining(", ")));
        return HealthCheck.Result.unhealthy("There are no change detection jobs scheduled for the valid integrations");
    }

    private HealthCheck.Result getEventSchedulingHealth(List<Integration> validIntegrations) {
        List<Integration> unhealthyIntegrations = getIntegrationsWithoutEventScheduling(validIntegrations);

        if (unhealthyIntegrations.isEmpty()) {
            return HealthCheck.Result.healthy();
        }

        log.warn("Health check is unhealthy because event scheduling is not running for integration(s) {}", unhealthyIntegrations.stream()
                .map(integration -> integration.getId())
                .collect(Collectors.joining(", ")));
        return HealthCheck.Result.unhealthy("Event scheduling is not running for the valid integrations");
    }

    private List<Integration> getIntegrationsWithoutChangeDetectionJobs(List<Integration> validIntegrations) {
        return validIntegrations.stream().filter(integration -> {
            // An integration counts as lacking change detection when the scheduler reports no jobs
            // and triggers for its id.
            return !hubScheduler.hasJobsAndTriggers(integration.getId());
            }
        ).collect(Collectors.toList());
    }

    private List<Integration> getIntegrationsWithoutEventScheduling(List<Integration> validIntegrations) {
        return validIntegrations.stream().filter(integration -> {
            // Unlike the job check, this keeps integrations whose event processing reports
            // stopped.
            return eventProcessingStatus.isStopped(integration.getId());
            }
        ).collect(Collectors.toList());
    }

    @Override
    public boolean isDatabaseRequired() {
        return true;
    }

    /**
     * Dependencies are stored as given without null checks; the package default declares them
     * non-null.
     */
    public ProcessingStatusHealthCheck(HubScheduler hubScheduler, ProcessingServiceManager processingServiceManager,
            IntegrationService integrationService,
            RetryingIntegrationArtifactEventSourceConnector retryingIntegrationArtifactEventSourceConnector,
            ServiceGate serviceGate, HubContextService hubContextService,
            BlockingApplicationErrorStore blockingApplicationErrorStore,
            DefaultProcessingStatusHealthCheckService defaultProcessingStatusHealthCheckService,
            Set<ProcessingStatusHealthCheckIntegrationStyleMapping> processingStatusHealthCheckIntegrationStyleMapping,
            IntegrationProcessingLifecycle integrationProcessingLifecycle, EventProcessingStatus eventProcessingStatus, ApplicationErrorService errorService) {
        this.hubScheduler = hubScheduler;
        this.processingServiceManager = processingServiceManager;
        this.integrationService = integrationService;
        this.retryingIntegrationArtifactEventSourceConnector = retryingIntegrationArtifactEventSourceConnector;
        this.serviceGate = serviceGate;
        this.hubContextService = hubContextService;
        this.blockingApplicationErrorStore = blockingApplicationErrorStore;
        this.defaultProcessingStatusHealthCheckService = defaultProcessingStatusHealthCheckService;
        this.processingStatusHealthCheckIntegrationStyleMapping = processingStatusHealthCheckIntegrationStyleMapping;
        this.integrationProcessingLifecycle = integrationProcessingLifecycle;
        this.eventProcessingStatus = eventProcessingStatus;
        this.errorService = errorService;
    }
}

/*
 * Publishes integration health as metrics. Once initialize runs, it registers three gauges: one
 * counts enabled integrations the service gate lets through, one counts integrations the gate
 * refuses, and one reports the name of the overall integration status. createGauge builds both
 * counting gauges. On each read it runs the counting function against the injected gate and
 * substitutes a fallback value when that raises ServiceUnavailableException. isBlocked is the
 * shared test, so the running and blocked counts use the same gate decision.
 */
package com.selvovo.internal.services.integration;

import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.lifecycle.MetricsLifecycle;
import com.selvovo.hub.lifecycle.ServiceGate;
import com.selvovo.hub.lifecycle.exceptions.ServiceUnavailableException;
import com.selvovo.metrics.Gauge;
import com.selvovo.metrics.MetricsName;
import com.selvovo.metrics.MetricsService;
import com.selvovo.services.integration.IntegrationStatusService;

import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class IntegrationMetricsLifecycle implements MetricsLifecycle {

    /**
     * All three metric names are nested under a base name derived from this class, so they share
     * one prefix.
     */
    private static final MetricsName METRICS_BASE = MetricsName.name(IntegrationMetricsLifecycle.class);

    static final MetricsName RUNNING_INTEGRATIONS = MetricsName.name(METRICS_BASE, "runningIntegrations");
    static final MetricsName BLOCKED_INTEGRATIONS = MetricsName.name(METRICS_BASE, "blockedIntegrations");
    static final MetricsName INTEGRATION_STATUS = MetricsName.name(METRICS_BASE, "integrationStatus");

    private final MetricsService metricsService;
    private final ServiceGate serviceGate;
    private final IntegrationService integrationService;
    private final HubContextService hubContextService;
    private final IntegrationStatusService integrationStatusService;

    @Inject
    IntegrationMetricsLifecycle(MetricsService metricsService, ServiceGate serviceGate,
            IntegrationService integrationService, HubContextService hubContextService,
            IntegrationStatusService integrationStatusService) {
        this.metricsService = metricsService;
        this.serviceGate = serviceGate;
        this.integrationService = integrationService;
        this.hubContextService = hubContextService;
        this.integrationStatusService = integrationStatusService;
    }

    @Override
    public void initialize() {
        // Running counts only enabled integrations the gate accepts, and reads 0 when the gate is
        // unavailable.
        Gauge<Long> runningGauge = createGauge(
                serviceGate -> integrationService.list().stream().filter(Integration::isEnabled)
                        .filter(i -> !isBlocked(i, serviceGate)).count(), () -> 0l);
        // Blocked counts every listed integration the gate refuses, enabled or not. When the gate
        // is unavailable it falls back to the full list size, so 5 listed integrations read as 5
        // blocked.
        Gauge<Long> blockedGauge = createGauge(
                serviceGate -> integrationService.list().stream().filter(i -> isBlocked(i, serviceGate)).count(),
                () -> Long.valueOf(integrationService.list().size()));

        metricsService.registerGauge(RUNNING_INTEGRATIONS, runningGauge, 30, TimeUnit.SECONDS);
        metricsService.registerGauge(BLOCKED_INTEGRATIONS, blockedGauge, 30, TimeUnit.SECONDS);
        // The status gauge is registered without an interval argument and reads the status name on
        // each call, with no fallback value.
        metricsService.registerGauge(INTEGRATION_STATUS, () -> integrationStatusService.getIntegrationStatus().name());
    }

    private boolean isBlocked(Integration integration, ServiceGate serviceGate) {
        // An integration counts as blocked when the given gate refuses the hub context built for
        // it.
        return !serviceGate.canProcess(hubContextService.create(integration));
    }

    private Gauge<Long> createGauge(
            Function<ServiceGate, Long> serviceGateFunction, Supplier<Long> defaultValueSupplier) {
        return new Gauge<Long>() {
            @Override
            public Long getValue() {
                try {
                    // The lambda parameter receives the injected gate field here, so both counting
                    // functions query that same gate.
                    return serviceGateFunction.apply(serviceGate);
                }
                catch (ServiceUnavailableException e) {
                    // Only ServiceUnavailableException is replaced by the fallback; any other
                    // exception from listing or gate checks propagates out of getValue.
                    return defaultValueSupplier.get();
                }
            }
        };
    }
}

/*
 * Registers each NamedHealthCheck bean from the injected set with the shared HealthCheckRegistry,
 * keyed by getName(). The constructor only stores both values, and nothing is registered until
 * initialize() is called. Checks are then looked up in the registry by name, so names should
 * differ across the set.
 */
package com.selvovo.hub.health;

import static com.google.common.base.Preconditions.checkNotNull;

import com.codahale.metrics.health.HealthCheckRegistry;

import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class HealthCheckInitializerService {

    private final HealthCheckRegistry healthCheckRegistry;
    private final Set<NamedHealthCheck> healthChecks;

    @Inject
    HealthCheckInitializerService(HealthCheckRegistry healthCheckRegistry, Set<NamedHealthCheck> healthChecks) {
        this.healthCheckRegistry = checkNotNull(healthCheckRegistry);
        this.healthChecks = checkNotNull(healthChecks);
    }

    public void initialize() {
        healthChecks.stream() //
                .forEach(healthCheck -> healthCheckRegistry.register(healthCheck.getName(), healthCheck));
    }
}

/*
 * Reports, under the name databaseIsAvailable, whether the availability service's isAvailable
 * returns true. The result is healthy if so and unhealthy with a fixed message otherwise.
 */
package com.selvovo.hub.storage.availability;

import com.codahale.metrics.health.HealthCheck;
import com.google.common.base.Preconditions;
import com.selvovo.hub.health.NamedHealthCheck;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DatabaseAvailabilityHealthCheck extends NamedHealthCheck {

    private final DatabaseAvailabilityService databaseAvailabilityService;

    @Inject
    DatabaseAvailabilityHealthCheck(final DatabaseAvailabilityService databaseAvailabilityService) {
        // A missing service fails construction with a NullPointerException instead of failing
        // later inside checkHealth.
        this.databaseAvailabilityService = Preconditions.checkNotNull(databaseAvailabilityService);
    }

    public String getName() {
        return "databaseIsAvailable";
    }

    public HealthCheck.Result checkHealth() {
        if (databaseAvailabilityService.isAvailable()) {
            return HealthCheck.Result.healthy();
        }
        return HealthCheck.Result.unhealthy("Tasktop Integration Hub's operational database is unavailable.");
    }

    public boolean isDatabaseRequired() {
        return false;
    }
}

/*
 * Serves GET /api/v1/health by calling HealthCheckWebService in-process and reshaping its
 * name-to-PASS/FAIL map into a fixed RestApiHealthResult. Nine check names are read from the map;
 * any missing name becomes FAIL and any extra name is dropped. The string keys must match the
 * names under which checks are registered, or that field always reports FAIL.
 */
package com.selvovo.internal.hub.health.rest.publicapi;

import com.selvovo.internal.hub.health.rest.HealthCheckWebService;

import io.swagger.v3.oas.annotations.Operation;

import java.util.Map;

import javax.inject.Inject;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(HealthCheckApiPaths.BASE_PATH)
public class HealthCheckApiWebService {

    /**
     * This is reported for a check with no entry, for example a database-dependent check that was
     * skipped because the database is down.
     */
    private static final String DEFAULT_VALUE = "FAIL";
    private final HealthCheckWebService healthCheckWebService;

    @Inject
    HealthCheckApiWebService(HealthCheckWebService healthCheckWebService) {
        this.healthCheckWebService = healthCheckWebService;
    }

    @GetMapping
    @Operation(summary = "A list of health checks, mapped to their PASS or FAIL states. Expand the HealthResult section below for more details.")
    public RestApiHealthResult executeHealthCheck() {
        final Map<String, String> healthResult = healthCheckWebService.executeHealthCheck();

        // Example: a map holding only memoryUsage=PASS and databaseIsAvailable=FAIL yields PASS
        // for memoryUsage and FAIL for the other eight fields.
        final String notificationSettingsValid = healthResult.getOrDefault("notificationSettingsValid", DEFAULT_VALUE);
        final String databaseIsAvailable = healthResult.getOrDefault("databaseIsAvailable", DEFAULT_VALUE);
        final String configurationMigration = healthResult.getOrDefault("configurationMigration", DEFAULT_VALUE);
        final String memoryUsage = healthResult.getOrDefault("memoryUsage", DEFAULT_VALUE);
        final String tasktopIsRunning = healthResult.getOrDefault("tasktopIsRunning", DEFAULT_VALUE);
        final String securityIsSetUp = healthResult.getOrDefault("securityIsSetUp", DEFAULT_VALUE);
        final String licenseExpired = healthResult.getOrDefault("licenseExpired", DEFAULT_VALUE);
        final String licenseIsValid = healthResult.getOrDefault("licenseIsValid", DEFAULT_VALUE);
        final String activitiesCanProcess = healthResult.getOrDefault("activitiesCanProcess", DEFAULT_VALUE);

        return new RestApiHealthResult(notificationSettingsValid, databaseIsAvailable, configurationMigration,
                memoryUsage, tasktopIsRunning, securityIsSetUp, licenseExpired, licenseIsValid, activitiesCanProcess);
    }
}

/*
 * Immutable JSON body of the public health endpoint: nine PASS or FAIL strings, one per named
 * check, with Schema annotations that describe each property for the OpenAPI document. Only this
 * package can build it, through a constructor that rejects null for every field, and
 * HealthCheckApiWebService fills each field from its map or with FAIL. Public getters expose the
 * values for serialization.
 */
package com.selvovo.internal.hub.health.rest.publicapi;

import static com.google.common.base.Preconditions.checkNotNull;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "HealthResult", description = "The result of a health check. All properties are either \"PASS\" or \"FAIL\".")
public class RestApiHealthResult {
    @Schema(description = "If the email notification settings are valid.")
    private final String notificationSettingsValid;

    @Schema(description = "If the operational database is available.")
    private final String databaseIsAvailable;

    @Schema(description = "If configuration migration has completed.")
    private final String configurationMigration;

    /**
     * Holds the PASS/FAIL outcome of the memoryUsage check, not a measured amount.
     */
    @Schema(description = "If Tasktop Integration Hub's memory usage is in good condition.")
    private final String memoryUsage;

    @Schema(description = "If Tasktop Integration Hub is running.")
    private final String tasktopIsRunning;

    @Schema(description = "If the master password has been entered.")
    private final String securityIsSetUp;

    /**
     * Holds the outcome of the check named licenseExpired, so PASS is the healthy state, matching
     * the not-expired description rather than the field name.
     */
    @Schema(description = "If the configured license is still valid (not expired).")
    private final String licenseExpired;

    @Schema(description = "If the configured license is valid for all configured integrations.")
    private final String licenseIsValid;

    @Schema(description = "If Tasktop Integration Hub can process activities.")
    private final String activitiesCanProcess;

    RestApiHealthResult(String notificationSettingsValid,
                        String databaseIsAvailable,
                        String configurationMigration,
                        String memoryUsage,
                        String tasktopIsRunning,
                        String securityIsSetUp,
                        String licenseExpired,
                        String licenseIsValid,
                        String activitiesCanProcess) {
        // The constructor rejects only nulls and does not check for PASS or FAIL, so any string
        // passed in is returned unchanged.
        this.notificationSettingsValid = checkNotNull(notificationSettingsValid);
        this.databaseIsAvailable = checkNotNull(databaseIsAvailable);
        this.configurationMigration = checkNotNull(configurationMigration);
        this.memoryUsage = checkNotNull(memoryUsage);
        this.tasktopIsRunning = checkNotNull(tasktopIsRunning);
        this.securityIsSetUp = checkNotNull(securityIsSetUp);
        this.licenseExpired = checkNotNull(licenseExpired);
        this.licenseIsValid = checkNotNull(licenseIsValid);
        this.activitiesCanProcess = checkNotNull(activitiesCanProcess);
    }

    /**
     * With no public fields or setters, these getter names set the JSON property names, so
     * renaming one changes the response.
     */
    public String getNotificationSettingsValid() {
        return notificationSettingsValid;
    }

    public String getDatabaseIsAvailable() {
        return databaseIsAvailable;
    }

    public String getConfigurationMigration() {
        return configurationMigration;
    }

    public String getMemoryUsage() {
        return memoryUsage;
    }

    public String getTasktopIsRunning() {
        return tasktopIsRunning;
    }

    public String getSecurityIsSetUp() {
        return securityIsSetUp;
    }

    public String getLicenseExpired() {
        return licenseExpired;
    }

    public String getLicenseIsValid() {
        return licenseIsValid;
    }

    public String getActivitiesCanProcess() {
        return activitiesCanProcess;
    }
}

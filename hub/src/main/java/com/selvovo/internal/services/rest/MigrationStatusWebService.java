/*
 * Gives read-only REST access to migration state. GET /api/migration-status returns the current
 * process status, and GET /api/migration-status/are-integrations-paused reports whether migration
 * has paused integrations. Both calls go straight to the migration lifecycle controller, with no
 * caching here.
 */
package com.selvovo.internal.services.rest;

import com.selvovo.hub.executor.ProcessStatus;
import com.selvovo.hub.migration.MigrationLifecycleController;

import javax.inject.Inject;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(MigrationStatusWebService.BASE_PATH)
public class MigrationStatusWebService {
    public static final String BASE_PATH = "/api/migration-status";
    static final String ARE_INTEGRATIONS_PAUSED = "/are-integrations-paused";

    private final MigrationLifecycleController migrationLifecycleService;

    @Inject
    MigrationStatusWebService(MigrationLifecycleController migrationLifecycleService) {
        this.migrationLifecycleService = migrationLifecycleService;
    }

    @GetMapping
    public ProcessStatus getMigrationStatus() {
        return migrationLifecycleService.getMigrationStatus();
    }

    @GetMapping(ARE_INTEGRATIONS_PAUSED)
    public boolean areIntegrationsPaused() {
        return migrationLifecycleService.areIntegrationsPausedByMigration();
    }
}

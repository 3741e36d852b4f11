/*
 * Reports the overall migration status for the current hub version and controls whether unfinished
 * migrations keep integrations paused. The status combines the configuration migration rollup with
 * the blocking, incomplete non-configuration migration processes. Pausing is stored as the absence
 * of a saved MigrationState for the current version: storing that state lifts the pause, and
 * deleting it restores the pause.
 */
package com.selvovo.hub.migration;

import com.selvovo.hub.configuration.migration.process.ConfigurationMigrationStatusProvider;
import com.selvovo.hub.executor.ProcessStatus;
import com.selvovo.hub.version.HubVersion;
import com.selvovo.internal.hub.migration.MigrationProcessService;

import java.util.function.Predicate;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class MigrationLifecycleController {

    private final MigrationProcessService migrationProcessService;
    private final MigrationState migrationStateOfCurrentHubVersion;
    private final MigrationPauseStateStorageService migrationPauseStateStorageService;
    private final ConfigurationMigrationStatusProvider configurationMigrationStatusProvider;

    @Inject
    MigrationLifecycleController(MigrationProcessService migrationProcessService,
            HubVersion currentHubVersion,
            MigrationPauseStateStorageService migrationPauseStateStorageService,
            ConfigurationMigrationStatusProvider configurationMigrationStatusProvider) {
        this.migrationProcessService = migrationProcessService;
        // The current version string becomes the identifier that the stored pause state is
        // compared against.
        this.migrationStateOfCurrentHubVersion = MigrationState.create(currentHubVersion.getVersion());
        this.migrationPauseStateStorageService = migrationPauseStateStorageService;
        this.configurationMigrationStatusProvider = configurationMigrationStatusProvider;
    }

    /**
     * COMPLETED needs both no blocking incomplete processes and a completed configuration
     * migration; otherwise IN_ERROR takes precedence over IN_PROGRESS, and PENDING is never
     * returned.
     */
    public ProcessStatus getMigrationStatus() {
        if (!hasIncompleteMigrationProcesses() && versionChangeConfigurationMigrationIsComplete()) {
            return ProcessStatus.COMPLETED;
        } else if (anyMigrationsInError()) {
            return ProcessStatus.IN_ERROR;
        } else {
            return ProcessStatus.IN_PROGRESS;
        }
    }

    public boolean areIntegrationsPausedByMigration() {
        if (getMigrationStatus() == ProcessStatus.COMPLETED) {
            return false;
        } else {
            // Integrations stay paused unless the stored state equals this version's state, so a
            // state stored under another version no longer lifts the pause.
            return !migrationPauseStateStorageService.retrieve().filter(
                    Predicate.isEqual(migrationStateOfCurrentHubVersion)).isPresent();
        }
    }

    public void configureMigrationsToPauseIntegrations(boolean shouldPause) {
        // Passing true removes the stored state, which makes the areIntegrationsPausedByMigration
        // check report paused again until migration completes.
        if (shouldPause) {
            migrationPauseStateStorageService.delete();
        } else {
            migrationPauseStateStorageService.store(migrationStateOfCurrentHubVersion);
        }
    }

    private boolean hasIncompleteMigrationProcesses() {
        return !migrationProcessService.listBlockingIncompleteNonConfigurationMigrationProcesses().isEmpty();
    }

    private boolean versionChangeConfigurationMigrationIsComplete() {
        return getConfigurationMigrationProcessStatus() == ProcessStatus.COMPLETED;
    }

    private boolean anyMigrationsInError() {
        return getConfigurationMigrationProcessStatus() == ProcessStatus.IN_ERROR
                || migrationProcessService.listBlockingIncompleteNonConfigurationMigrationProcesses().stream().anyMatch(
                        p -> p.getAttempts() > 0);
    }

    private ProcessStatus getConfigurationMigrationProcessStatus() {
        return configurationMigrationStatusProvider.get().getStatus();
    }
}

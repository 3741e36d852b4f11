/*
 * Schedules ConfigurationMigrationProcess work through ScheduledProcessService. Each run moves
 * every incomplete migration process up in priority, then creates the processes proposed by
 * ConfigurationMigrationProcessGenerator, skipping any whose target context already has an
 * incomplete process. The upgrade entry point, called by ConfigurationMigrationInitializer, does
 * this only when ConfigurationMigrationStateService reports migration is required, and afterwards
 * records that it was scheduled.
 */
package com.selvovo.internal.hub.configuration.migration.process;

import com.selvovo.hub.configuration.migration.process.ConfigurationMigrationProcessScheduler;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessService;

import java.time.Instant;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Default service responsible for scheduling {@link ConfigurationMigrationProcess} instances.
 */
@Component
class DefaultConfigurationMigrationProcessScheduler implements ConfigurationMigrationProcessScheduler {
    private final ConfigurationMigrationStateService configurationMigrationStateService;
    private final ScheduledProcessService scheduledProcessService;
    private final ConfigurationMigrationProcessGenerator configurationMigrationProcessGenerator;

    @Inject
    DefaultConfigurationMigrationProcessScheduler(
            ConfigurationMigrationStateService configurationMigrationStateService,
            ScheduledProcessService scheduledProcessService,
            ConfigurationMigrationProcessGenerator configurationMigrationProcessGenerator) {
        this.configurationMigrationStateService = configurationMigrationStateService;
        this.scheduledProcessService = scheduledProcessService;
        this.configurationMigrationProcessGenerator = configurationMigrationProcessGenerator;
    }

    @Override
    public void scheduleConfigurationMigration() {
        // The incomplete list is read once, before any priority updates, and reused for both
        // steps, so new processes are checked against the processes that existed at the start.
        List<ScheduledProcess> existingIncompleteProcesses = getIncompleteMigrationProcesses();
        prioritizeProcesses(existingIncompleteProcesses);
        createNewProcesses(existingIncompleteProcesses);
    }

    void scheduleConfigurationMigrationOnUpgrade() {
        if (configurationMigrationStateService.isScheduledConfigurationMigrationRequired()) {
            scheduleConfigurationMigration();
            // Reached only after scheduling returns, so if scheduling throws the state is not
            // stored and the next check still reports migration as required. This call also
            // triggers the aspect that clears the status cache.
            configurationMigrationStateService.configurationMigrationScheduled();
        }
    }

    private List<ScheduledProcess> getIncompleteMigrationProcesses() {
        // Incomplete processes of other types are ignored, so only migration processes are
        // reprioritised or block new ones.
        return scheduledProcessService.listIncomplete().stream()
                .filter(process -> ConfigurationMigrationProcess.TYPE.equals(process.getType()))
                .collect(Collectors.toList());
    }

    /**
     * Each process is rebuilt with copy(), given the moment of its own copy as its prioritized
     * time, and saved through update; the list passed in still holds the old instances.
     */
    private void prioritizeProcesses(List<ScheduledProcess> scheduledProcesses) {
        scheduledProcesses.stream()
                // Recreate each process via copy() with the current time as its priority
                .map(process -> process.copy()
                        .prioritized(Instant.now())
                        .create())
                .forEach(scheduledProcessService::update);
    }

    private void createNewProcesses(List<ScheduledProcess> existingIncompleteProcesses) {
        // Target contexts are compared with equals. Example: if an incomplete process targets
        // context X and the generator proposes processes for X and Y, only the one for Y is
        // created.
        configurationMigrationProcessGenerator.generateConfigurationMigrationProcesses().stream()
                // Filter processes that share a target context with existing incomplete processes
                .filter(process -> existingIncompleteProcesses.stream()
                        .noneMatch(
                                p -> process.getTargetContext().equals(p.getTargetContext())))
                .forEach(scheduledProcessService::create);
    }
}

/*
 * Decides whether the configuration delta migration must run. It finds the incomplete processes of
 * the migration type and saves each again with a prioritized timestamp. It creates a new process
 * with empty data only when none exist and the migration service reports that the delta table
 * needs migrating.
 */
package com.selvovo.internal.hub.configuration.delta.migration.process;

import com.selvovo.hub.configuration.delta.sql.ConfigurationDeltaMigrationService;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessService;

import java.time.Instant;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ConfigurationDeltaMigrationProcessScheduler {
    private final ScheduledProcessService scheduledProcessService;
    private final ConfigurationDeltaMigrationService migrationService;

    @Inject
    ConfigurationDeltaMigrationProcessScheduler(ScheduledProcessService scheduledProcessService,
            ConfigurationDeltaMigrationService migrationService) {
        this.scheduledProcessService = scheduledProcessService;
        this.migrationService = migrationService;
    }

    public void scheduleConfigurationDeltaMigration() {
        List<ScheduledProcess> processes = getIncompleteMigrationProcesses();
        prioritizeProcesses(processes);
        // Both conditions matter. An incomplete process already covers the migration, so creating
        // another would duplicate it. With none pending, a process is created only if the table
        // still needs migrating.
        if (processes.isEmpty() && migrationService.configurationDeltaTableNeedsMigration()) {
            scheduledProcessService.create(createProcess());
        }
    }

    private List<ScheduledProcess> getIncompleteMigrationProcesses() {
        return scheduledProcessService.listIncomplete().stream()
                .filter(e -> ConfigurationDeltaMigrationProcess.TYPE.equals(e.getType())).collect(Collectors.toList());
    }

    private void prioritizeProcesses(List<ScheduledProcess> scheduledProcesses) {
        // Each incomplete process is copied, marked prioritized at the current instant and written
        // back through update. Instant.now() is evaluated once per process, so the timestamps can
        // differ slightly.
        scheduledProcesses.stream().map(e -> e.copy().prioritized(Instant.now()).create())
                .forEach(scheduledProcessService::update);
    }

    private ScheduledProcess createProcess() {
        return ScheduledProcess.builder().type(ConfigurationDeltaMigrationProcess.TYPE).processData("").create();
    }
}

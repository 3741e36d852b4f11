/*
 * Keeps one persistence store migration queued. If no incomplete process of that type exists, it
 * creates one with the empty DATA string. Otherwise it marks each existing incomplete one as
 * prioritized at the current time and saves it, so scheduling again while one is pending adds no
 * duplicate process.
 */
package com.selvovo.internal.hub.migration;

import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessService;

import java.time.Instant;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class PersistenceStoreMigrationScheduler {

    private final ScheduledProcessService scheduledProcessService;

    @Inject
    PersistenceStoreMigrationScheduler(ScheduledProcessService scheduledProcessService) {
        this.scheduledProcessService = scheduledProcessService;
    }

    public void schedule() {
       List<ScheduledProcess> incompleteMigrationProcesses = retrieveIncompleteMigrationScheduledProcesses();

        if (incompleteMigrationProcesses.isEmpty()) {
            scheduledProcessService.create(newMigrationProcess());
        } else {
            prioritize(incompleteMigrationProcesses);
        }
    }

    private List<ScheduledProcess> retrieveIncompleteMigrationScheduledProcesses() {
        return scheduledProcessService.listIncomplete().stream()
            .filter(process -> PersistenceStoreMigrationProcess.TYPE.equals(process.getType()))
            .collect(Collectors.toList());
    }

    private ScheduledProcess newMigrationProcess() {
        return ScheduledProcess.builder()
            .type(PersistenceStoreMigrationProcess.TYPE)
            .processData(PersistenceStoreMigrationProcess.DATA)
            .create();
    }

    private void prioritize(List<ScheduledProcess> scheduledProcesses) {
        scheduledProcesses.stream()
            .map(this::prioritize)
            .forEach(scheduledProcessService::update);
    }

    private ScheduledProcess prioritize(ScheduledProcess process) {
        // Builds a prioritized copy rather than changing the original. The caller then stores that
        // copy through scheduledProcessService.update.
        return process.copy().prioritized(Instant.now()).create();
    }

}

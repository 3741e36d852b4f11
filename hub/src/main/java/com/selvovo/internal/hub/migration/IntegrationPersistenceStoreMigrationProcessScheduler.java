/*
 * Schedules one IntegrationMigrationProcess per integration. scheduleMigration first collects the
 * incomplete processes of that type and saves each back with a fresh priority timestamp. It then
 * creates a process for every listed integration unless an equivalent incomplete one already
 * exists. Repeated calls therefore re-prioritize pending work instead of duplicating it.
 */
package com.selvovo.internal.hub.migration;

import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessService;

import java.time.Instant;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class IntegrationPersistenceStoreMigrationProcessScheduler {

    private final IntegrationService integrationService;
    private final HubContextService contextService;
    private final ScheduledProcessService scheduledProcessService;

    @Inject
    IntegrationPersistenceStoreMigrationProcessScheduler(IntegrationService integrationService,
                                                         HubContextService contextService,
                                                         ScheduledProcessService scheduledProcessService) {
        this.integrationService = integrationService;
        this.contextService = contextService;
        this.scheduledProcessService = scheduledProcessService;
    }

    public void scheduleMigration() {
        List<ScheduledProcess> existingIncompleteProcesses = getIncompleteMigrationProcesses();
        // Prioritization runs on the list fetched before creation, so processes created in this
        // call are not prioritized, and the same list serves as the duplicate check.
        prioritizeProcesses(existingIncompleteProcesses);
        createNewIntegrationMigrationProcesses(existingIncompleteProcesses);
    }

    private List<ScheduledProcess> getIncompleteMigrationProcesses() {
        return scheduledProcessService.listIncomplete().stream()
                .filter(p -> IntegrationMigrationProcess.TYPE.equals(p.getType()))
                .collect(Collectors.toList());
    }

    private void prioritizeProcesses(List<ScheduledProcess> scheduledProcesses) {
        scheduledProcesses.stream()
                .map(p -> p.copy().prioritized(Instant.now()).create())
                .forEach(scheduledProcessService::update);
    }

    private void createNewIntegrationMigrationProcesses(List<ScheduledProcess> existingIncompleteProcesses) {
        integrationService.list().stream()
                .map(this::newMigrationScheduledProcess)
                .filter(p -> !containsEquivalentProcess(existingIncompleteProcesses, p))
                .forEach(scheduledProcessService::create);
    }

    private boolean containsEquivalentProcess(List<ScheduledProcess> incompleteProcesses, ScheduledProcess scheduledProcess) {
        return incompleteProcesses.stream()
                .anyMatch(p -> isEquivalent(p, scheduledProcess));
    }

    private boolean isEquivalent(ScheduledProcess first, ScheduledProcess second) {
        // Only type, process data and target context are compared, so attempts, priority and other
        // fields never prevent a match.
        return Objects.equals(first.getType(), second.getType())
                && Objects.equals(first.getProcessData(), second.getProcessData())
                && Objects.equals(first.getTargetContext(), second.getTargetContext());
    }

    private ScheduledProcess newMigrationScheduledProcess(Integration integration) {
        // The integration id becomes the process data that IntegrationMigrationProcess.run uses to
        // look the integration up again.
        return ScheduledProcess.builder()
                .targetContext(contextService.create(integration))
                .processData(integration.getId())
                .type(IntegrationMigrationProcess.TYPE)
                .create();
    }

}

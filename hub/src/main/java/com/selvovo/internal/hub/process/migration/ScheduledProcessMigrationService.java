/*
 * Runs an early-phase migration over stored scheduled processes. It first deletes every process
 * whose completed value is present, then lists the processes again and writes back any whose
 * target context, informational context or process data changes under migration. Because the
 * second pass lists again, processes deleted by the first pass are never migrated. The two passes
 * share the progress total equally.
 */
package com.selvovo.internal.hub.process.migration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.executor.Progress;
import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.hub.migration.EntityMigrationService;
import com.selvovo.hub.migration.MigratablePersistenceStore;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessBuilder;
import com.selvovo.hub.process.ScheduledProcessDataMigrator;
import com.selvovo.hub.process.ScheduledProcessService;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ScheduledProcessMigrationService implements MigratablePersistenceStore {

    private final ScheduledProcessService processService;
    private final EntityMigrationService migrationService;
    /**
     * Only the first migrator whose supportsType accepts the data's runtime class is used. If
     * several match, the set's iteration order decides which one runs.
     */
    private final Set<ScheduledProcessDataMigrator<?>> dataMigrators;

    @Inject
    public ScheduledProcessMigrationService(ScheduledProcessService processService,
            EntityMigrationService migrationService, Set<ScheduledProcessDataMigrator<?>> dataMigrators) {
        this.processService = checkNotNull(processService);
        this.migrationService = checkNotNull(migrationService);
        this.dataMigrators = checkNotNull(dataMigrators);
    }

    @Override
    @SuppressWarnings("resource")
    public void migrate(ProgressTracker progressTracker) {
        int workPerComponent = 100;
        // The total is 200 units, and each pass reports into its own 100-unit subtask. So once
        // deletion finishes, progress shows about half done.
        try (Progress progress = progressTracker.start(2 * workPerComponent)) { // 100 for each sub task
            deleteCompletedProcesses(progress.trackSubtask(workPerComponent));
            migrateAllEntries(progress.trackSubtask(workPerComponent));
        }
    }

    private void deleteCompletedProcesses(ProgressTracker progressTracker) {
        List<ScheduledProcess> processes = processService.list();
        // One unit more than the list size is planned, but only deleted processes count. With 3
        // processes and 1 completed, 1 of 4 units is reported before the progress closes.
        try (Progress progress = progressTracker.start(processes.size() + 1 /* buffer for things */)) {
            processes.stream().filter(p -> p.getCompleted().isPresent()).map(ScheduledProcess::getId).forEach(id -> {
                processService.delete(id);
                progress.incrementWorkCompleted(1);
            });
        }
    }

    private void migrateAllEntries(ProgressTracker progressTracker) {
        List<ScheduledProcess> processes = processService.list();
        try (Progress progress = progressTracker.start(processes.size() + 1 /* buffer for things */)) {
            // peek counts every process, changed or not, before flatMap drops the empty results.
            // Only processes that actually changed reach update.
            processes.stream().map(this::migrate).peek((p) -> progress.incrementWorkCompleted(1)).flatMap(o -> o.stream())
                    .forEach(p -> processService.update(p));
        }

    }

    /**
     * Returns empty when none of the three parts changed, so unchanged processes are not
     * rewritten.
     */
    private Optional<ScheduledProcess> migrate(ScheduledProcess process) {
        Optional<HubContext> migratedTargetContext = migrationService.migrateHubContext(process.getTargetContext());
        Optional<HubContext> migratedInformationalContext = migrationService
                .migrateHubContext(process.getInformationalContext());
        Optional<?> migratedData = migrateData(process.getProcessData());
        if (!migratedTargetContext.isPresent() && !migratedData.isPresent() && !migratedInformationalContext.isPresent()) {
            return Optional.empty();
        }
        return Optional
                .of(migratedProcess(process, migratedTargetContext, migratedData, migratedInformationalContext));
    }

    private ScheduledProcess migratedProcess(ScheduledProcess process, Optional<HubContext> targetContext,
            Optional<?> migratedData, Optional<HubContext> migratedInformationalContext) {
        // Working from a copy keeps all untouched fields. Only the parts whose migration result is
        // present are overwritten.
        ScheduledProcessBuilder workingCopy = process.copy();
        targetContext.ifPresent(workingCopy::targetContext);
        migratedData.ifPresent(workingCopy::processData);
        migratedInformationalContext.ifPresent(workingCopy::informationalContext);

        return workingCopy.create();
    }

    @SuppressWarnings("unchecked")
    private <T> Optional<T> migrateData(T data) {
        // The cast to the typed migrator is unchecked and relies on supportsType matching the
        // data's class. The result is empty if no migrator matches or if the chosen one returns
        // empty.
        return dataMigrators.stream().filter((m) -> m.supportsType(data.getClass())).findFirst()
                .map((m) -> (ScheduledProcessDataMigrator<T>) m).flatMap((m) -> m.migrate(data));
    }

    @Override
    public MigrationPhase getPhase() {
        // Registers this store in the early migration phase.
        return MigrationPhase.EARLY;
    }
}

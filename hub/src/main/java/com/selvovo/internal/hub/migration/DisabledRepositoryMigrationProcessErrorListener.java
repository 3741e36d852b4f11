/*
 * Reacts to scheduled process failures by turning off integration pausing for migrations. A
 * failure counts only when all three conditions hold. First, the error's cause chain contains a
 * disabled repository connection. Second, the process is one of the migration types. Third,
 * neither list of blocking incomplete migration processes has any entries. The process is looked
 * up by id through ScheduledProcessService, and the blocking lists come from
 * MigrationProcessService.
 */
package com.selvovo.internal.hub.migration;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.migration.MigrationLifecycleController;
import com.selvovo.hub.process.ProcessType;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessListener;
import com.selvovo.hub.process.ScheduledProcessService;
import com.selvovo.hub.repository.exception.RepositoryConnectionDisabledException;
import com.selvovo.internal.hub.configuration.migration.process.ConfigurationMigrationProcess;

import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * When a migration process fails because of a {@link RepositoryConnectionDisabledException} and no
 * blocking incomplete migration processes remain, migrations are configured to no longer pause
 * integrations (see
 * {@link MigrationLifecycleController#configureMigrationsToPauseIntegrations(boolean)}).
 */
@Component
class DisabledRepositoryMigrationProcessErrorListener implements ScheduledProcessListener {

    /**
     * Failures of any process type outside this set are ignored; it holds the same three types
     * that DisabledRepositoryMigrationProcessService accepts.
     */
    private static final Set<ProcessType> MIGRATION_PROCESS_TYPES =
            ImmutableSet.of(ConfigurationMigrationProcess.TYPE,
                    PersistenceStoreMigrationProcess.TYPE,
                    IntegrationMigrationProcess.TYPE);
    private final MigrationLifecycleController migrationLifecycleController;
    private final MigrationProcessService migrationProcessService;
    private final ScheduledProcessService scheduledProcessService;

    @Inject
    DisabledRepositoryMigrationProcessErrorListener(MigrationLifecycleController migrationLifecycleController,
                                                    MigrationProcessService migrationProcessService,
                                                    ScheduledProcessService scheduledProcessService) {
        this.migrationLifecycleController = migrationLifecycleController;
        this.migrationProcessService = migrationProcessService;
        this.scheduledProcessService = scheduledProcessService;
    }

    @Override
    public void scheduledProcessFailed(String processId, ApplicationError error) {
        // The conditions short-circuit left to right. The cheap check on the error runs first, so
        // the process lookup and the two list queries happen only for disabled-repository
        // failures.
        if (isDisabledRepositoryError(error) && isMigrationProcess(processId) && !hasBlockingIncompleteMigrationProcesses()) {
            migrationLifecycleController.configureMigrationsToPauseIntegrations(false);
        }
    }

    private boolean isDisabledRepositoryError(ApplicationError error) {
        // The whole causal chain is walked, so a RepositoryConnectionDisabledException wrapped at
        // any depth still matches; an error that carries no exception never matches.
        return error.getException() != null && Throwables.getCausalChain(error.getException()).stream()
                .anyMatch(RepositoryConnectionDisabledException.class::isInstance);
    }

    private boolean isMigrationProcess(String processId) {
        ScheduledProcess process = scheduledProcessService.retrieve(processId);
        return MIGRATION_PROCESS_TYPES.contains(process.getType());
    }

    private boolean hasBlockingIncompleteMigrationProcesses() {
        // Both the configuration and the non-configuration lists must be empty; evaluation stops
        // at the first non-empty one.
        return !migrationProcessService.listBlockingIncompleteConfigurationMigrationProcesses().isEmpty()
                || !migrationProcessService.listBlockingIncompleteNonConfigurationMigrationProcesses().isEmpty();
    }

}

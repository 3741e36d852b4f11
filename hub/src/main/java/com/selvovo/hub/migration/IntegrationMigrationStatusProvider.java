/*
 * Builds a two-part migration status for each integration listed by IntegrationService. The
 * configuration part comes directly from ConfigurationMigrationStatusProvider. The persistence
 * store part is derived from the integration's latest migration process, and the errors of both
 * parts are joined into one list. The persistence store status is decided in this order: no
 * process gives PENDING or COMPLETED, depending on MigrationStateService; a completed process
 * gives COMPLETED; an associated error gives IN_ERROR; otherwise the status is IN_PROGRESS while
 * the monitor reports the process as running, and PENDING if it does not.
 */
package com.selvovo.hub.migration;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.collect.ImmutableMap.toImmutableMap;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.configuration.migration.process.ConfigurationMigrationStatus;
import com.selvovo.hub.configuration.migration.process.ConfigurationMigrationStatusProvider;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.executor.ProcessStatus;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessErrorProvider;
import com.selvovo.hub.process.ScheduledProcessMonitor;
import com.selvovo.internal.hub.migration.MigrationProcessService;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.stereotype.Component;

/**
 * Returns the migration status by integration.
 */
@Component
public class IntegrationMigrationStatusProvider {

    private final IntegrationService integrationService;
    private final ConfigurationMigrationStatusProvider configurationMigrationStatusProvider;
    private final MigrationProcessService migrationProcessService;
    private final ScheduledProcessMonitor scheduledProcessMonitor;
    private final MigrationStateService migrationStateService;
    private final ScheduledProcessErrorProvider scheduledProcessErrorProvider;

    /**
     * Each call recomputes every status, since nothing is cached in this class; toImmutableMap
     * throws IllegalArgumentException if two listed integrations are equal keys.
     */
    public Map<Integration, IntegrationMigrationStatus> getStatusByIntegration() {
        return integrationService.list().stream().collect(toImmutableMap(i -> i, this::createIntegrationMigrationStatus));
    }

    private IntegrationMigrationStatus createIntegrationMigrationStatus(Integration integration) {
        StatusErrorsPair configurationMigrationStatus = computeConfigurationMigrationStatus(integration);
        StatusErrorsPair persistenceStoreStatus = computePersistenceStoreMigrationStatus(integration);

        // Configuration errors come first, then persistence store errors; unlike
        // ConfigurationMigrationStatus, the result does not check these errors against its
        // statuses.
        List<ApplicationError> errors = ImmutableList.<ApplicationError> builder().addAll(
                configurationMigrationStatus.errors).addAll(persistenceStoreStatus.errors).build();
        return new IntegrationMigrationStatus(configurationMigrationStatus.status, persistenceStoreStatus.status,
                errors);
    }

    private StatusErrorsPair computeConfigurationMigrationStatus(Integration integration) {
        ConfigurationMigrationStatus status = configurationMigrationStatusProvider.get(integration);
        return new StatusErrorsPair(status.getStatus(), status.getErrors());
    }

    private StatusErrorsPair computePersistenceStoreMigrationStatus(Integration integration) {
        Optional<ScheduledProcess> process = migrationProcessService.getLatestIntegrationMigrationProcess(integration);

        if (!process.isPresent()) {
            // With no process recorded, the state service decides: PENDING while a migration
            // should still be performed, otherwise COMPLETED.
            return migrationStateService.shouldPerformMigration() ? new StatusErrorsPair(ProcessStatus.PENDING)
                    : new StatusErrorsPair(ProcessStatus.COMPLETED);
        }

        // A present completion value is checked before errors, so a finished process never reports
        // IN_ERROR even if an error is associated with it.
        if (process.get().getCompleted().isPresent()) {
            return new StatusErrorsPair(ProcessStatus.COMPLETED);
        }

        // The process is known to be present here, and at most one error is attached to the
        // result.
        Optional<ApplicationError> error = process.flatMap(scheduledProcessErrorProvider::findAssociatedError);
        if (error.isPresent()) {
            return new StatusErrorsPair(ProcessStatus.IN_ERROR, ImmutableList.of(error.get()));
        } else {
            // An unfinished process without an error counts as IN_PROGRESS only while its id is
            // among the monitor's currently processing ids; otherwise it is reported as PENDING.
            return scheduledProcessMonitor.getCurrentlyProcessingProcessIds().contains(process.get().getId()) ?
                    new StatusErrorsPair(ProcessStatus.IN_PROGRESS) :
                    new StatusErrorsPair(ProcessStatus.PENDING);
        }
    }

    /**
     * Dependencies are stored as given, without null checks.
     */
    IntegrationMigrationStatusProvider(IntegrationService integrationService,
            ConfigurationMigrationStatusProvider configurationMigrationStatusProvider,
            MigrationProcessService migrationProcessService, ScheduledProcessMonitor scheduledProcessMonitor,
            MigrationStateService migrationStateService,
            ScheduledProcessErrorProvider scheduledProcessErrorProvider) {
        this.integrationService = integrationService;
        this.configurationMigrationStatusProvider = configurationMigrationStatusProvider;
        this.migrationProcessService = migrationProcessService;
        this.scheduledProcessMonitor = scheduledProcessMonitor;
        this.migrationStateService = migrationStateService;
        this.scheduledProcessErrorProvider = scheduledProcessErrorProvider;
    }

    /**
     * Per-integration result: both statuses must be non-null, and the errors are copied into an
     * immutable list.
     */
    public static class IntegrationMigrationStatus {
        private final ProcessStatus configurationMigrationStatus;
        private final ProcessStatus persistenceStoreMigrationStatus;
        private final List<ApplicationError> errors;

        IntegrationMigrationStatus(ProcessStatus configurationMigrationStatus,
                ProcessStatus persistenceStoreMigrationStatus,
                List<ApplicationError> errors) {
            this.configurationMigrationStatus = checkNotNull(configurationMigrationStatus);
            this.persistenceStoreMigrationStatus = checkNotNull(persistenceStoreMigrationStatus);
            this.errors = ImmutableList.copyOf(errors);
        }

        public ProcessStatus getConfigurationMigrationStatus() {
            return configurationMigrationStatus;
        }

        public ProcessStatus getPersistenceStoreMigrationStatus() {
            return persistenceStoreMigrationStatus;
        }

        public List<ApplicationError> getErrors() {
            return errors;
        }
    }

    /**
     * Internal holder pairing a status with its errors; the one-argument constructor means no
     * errors.
     */
    private static class StatusErrorsPair {
        final ProcessStatus status;
        final List<ApplicationError> errors;

        StatusErrorsPair(ProcessStatus status) {
            this(status, ImmutableList.of());
        }

        StatusErrorsPair(ProcessStatus status, List<ApplicationError> errors) {
            this.status = checkNotNull(status);
            this.errors = ImmutableList.copyOf(errors);
        }
    }
}

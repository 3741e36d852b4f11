/*
 * A process that migrates every persistence store registered for the MAIN phase, times that work,
 * and then schedules the integration migration. Its data is always the empty DATA string because
 * the work needs no input. The order matters: the integration migration is scheduled only after
 * the runner returns normally. If any store migration throws, the exception leaves run before
 * scheduling happens.
 */
package com.selvovo.internal.hub.migration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.hub.migration.MigratablePersistenceStore.MigrationPhase;
import com.selvovo.hub.process.ProcessType;
import com.selvovo.metrics.MetricsName;
import com.selvovo.metrics.MetricsService;
import com.selvovo.metrics.Timer;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class PersistenceStoreMigrationProcess extends com.selvovo.hub.process.Process<String> {
    /**
     * The timer is named after PersistenceStoreMigrationService, not this class.
     */
    static final MetricsName MIGRATION_METRIC_NAME =
        MetricsName.name(PersistenceStoreMigrationService.class, "migration-main-phase");

    public static final ProcessType TYPE = ProcessType.createBlocking("platform-data-migration",
        "Data Migration", PersistenceStoreMigrationProcess.class, String.class);

    static final String DATA = "";

    private final PersistenceStoreMigrationRunner migratablePersistenceStoreRunner;
    private final IntegrationPersistenceStoreMigrationProcessScheduler integrationMigrationScheduler;
    private final MetricsService metricsService;

    @Inject
    PersistenceStoreMigrationProcess(PersistenceStoreMigrationRunner migratablePersistenceStoreRunner,
                                     IntegrationPersistenceStoreMigrationProcessScheduler integrationMigrationScheduler,
                                     MetricsService metricsService) {
        super(TYPE);
        this.migratablePersistenceStoreRunner = checkNotNull(migratablePersistenceStoreRunner);
        this.integrationMigrationScheduler = checkNotNull(integrationMigrationScheduler);
        this.metricsService = metricsService;
    }

    @Override
    public void run(ProgressTracker progressTracker, String data) {
        // migrate all MigratablePersistenceStores
        try (Timer.TimerContext timer = metricsService.timer(MIGRATION_METRIC_NAME).time()) {
            migratablePersistenceStoreRunner.migrate(progressTracker, MigrationPhase.MAIN);
        }

        // after all migratable persistence stores complete, schedule the integration migration
        integrationMigrationScheduler.scheduleMigration();
    }
}

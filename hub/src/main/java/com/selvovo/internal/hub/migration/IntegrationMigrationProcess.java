/*
 * A scheduled process that migrates one integration's data into every injected
 * IntegrationMigratablePersistenceStore. run receives the integration id as process data and
 * finishes quietly if the integration is gone. Each store gets a MigrationRunnable bound to the
 * integration and a 1000-unit share of the progress. Stores that cannot migrate in parallel are
 * handed to the concurrent executor one per call. All parallel-capable stores then go together in
 * a single call. Start and completion are logged around the work.
 */
package com.selvovo.internal.hub.migration;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.executor.Progress;
import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.migration.IntegrationMigratablePersistenceStore;
import com.selvovo.hub.process.ProcessType;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Migrates integration data
 */
@Component
@SuppressWarnings("PMD.ExcessiveImports")
public class IntegrationMigrationProcess extends com.selvovo.hub.process.Process<String> {

    /**
     * Binds a store to the integration and its progress subtask, so the executor receives plain
     * Runnable instances.
     */
    private static class MigrationRunnable implements Runnable {

        private final IntegrationMigratablePersistenceStore store;
        private final Integration integration;
        private final ProgressTracker progress;

        @Override
        public void run() {
            store.migrate(integration, progress);
        }

        /**
         * Decides whether this runnable goes into the serial group or the shared parallel batch.
         */
        public boolean supportsParallelMigration() {
            return store.supportsParallelMigration();
        }

        public MigrationRunnable(IntegrationMigratablePersistenceStore store, Integration integration, ProgressTracker progress) {
            this.store = store;
            this.integration = integration;
            this.progress = progress;
        }

    }

    /**
     * Process type matched by the display data factory, the scheduler and the disabled-repository
     * checks, and exposed as a bean by IntegrationMigrationProcessTypeConfiguration.
     */
    public static final ProcessType TYPE = ProcessType.create("integration-data-migration",
            "Integration Data Migration", IntegrationMigrationProcess.class, String.class);

    private final Set<IntegrationMigratablePersistenceStore> integrationPersistenceStores;
    private final PersistenceStoreMigrationConcurrentExecutor concurrentExecutor;
    private final IntegrationService integrationService;
    private final LabelProvider labelProvider;
    private final Logger logger;

    @Inject
    IntegrationMigrationProcess(Set<IntegrationMigratablePersistenceStore> integrationPersistenceStores,
                                PersistenceStoreMigrationConcurrentExecutor concurrentExecutor,
                                IntegrationService integrationService,
                                LabelProvider labelProvider) {
        // Log output from this process is recorded under
        // IntegrationPersistenceStoreMigrationProcessScheduler's logger name.
        this(integrationPersistenceStores, concurrentExecutor, integrationService, labelProvider,
                LoggerFactory.getLogger(IntegrationPersistenceStoreMigrationProcessScheduler.class));
    }

    IntegrationMigrationProcess(Set<IntegrationMigratablePersistenceStore> integrationPersistenceStores,
                                PersistenceStoreMigrationConcurrentExecutor concurrentExecutor,
                                IntegrationService integrationService,
                                LabelProvider labelProvider,
                                Logger logger) {
        super(TYPE);
        // The copied set fixes the number of stores, which sets the total progress size in
        // migrate.
        this.integrationPersistenceStores = ImmutableSet.copyOf(integrationPersistenceStores);
        this.concurrentExecutor = Preconditions.checkNotNull(concurrentExecutor);
        this.integrationService = Preconditions.checkNotNull(integrationService);
        this.labelProvider = Preconditions.checkNotNull(labelProvider);
        this.logger = Preconditions.checkNotNull(logger);
    }

    @Override
    public void run(ProgressTracker progress, String integrationId) {
        Preconditions.checkNotNull(progress);
        Preconditions.checkNotNull(integrationId);
        // A missing integration yields an empty Optional and run returns normally, so the process
        // ends without migrating anything.
        retrieveSafely(integrationId)
                .ifPresent(i -> migrate(progress, i));
    }

    private void migrate(ProgressTracker progressTracker, Integration integration) {
        logStarted(integration);

        // Each store's share of the progress; with 3 stores the tracker starts at 3000 and each
        // subtask covers 1000.
        int progressPerStore = 1000;
        // The Progress is closed when the block exits, including when a store's migration throws.
        try (Progress progress = progressTracker.start(progressPerStore * integrationPersistenceStores.size())) {
            List<MigrationRunnable> runnables = integrationPersistenceStores.stream()
                    .map(store -> new MigrationRunnable(store, integration, progress.trackSubtask(progressPerStore)))
                    .collect(Collectors.toList());

            // Each runnable without parallel support is wrapped in a one-element list and passed
            // in its own executor call, so it is never batched with another store.
            runnables.stream()
                    .filter(Predicates.not(MigrationRunnable::supportsParallelMigration))
                    .map(Runnable.class::cast)
                    .map(ImmutableList::of)
                    .forEach(concurrentExecutor::run);

            // The parallel-capable runnables are submitted together in one call, after the serial
            // ones; the list is empty when no store supports parallel migration.
            concurrentExecutor.run(runnables.stream()
                    .filter(MigrationRunnable::supportsParallelMigration)
                    .collect(Collectors.toList()));
        }

        // Skipped if any store throws, so completion is logged only after both executor phases
        // finish normally.
        logCompleted(integration);
    }

    private Optional<Integration> retrieveSafely(String integrationId) {
        try {
            return Optional.of(integrationService.retrieve(integrationId));
        } catch (NotFoundException e) {
            logger.trace("integration not found, no data migrated", e);
            return Optional.empty();
        }
    }

    private void logCompleted(Integration integration) {
        logger.info("Migration has completed for integration {} (id={})", labelProvider.getLabel(integration), integration.getId());
    }

    private void logStarted(Integration integration) {
        logger.info("Migration has started for integration {} (id={})", labelProvider.getLabel(integration), integration.getId());
    }

}

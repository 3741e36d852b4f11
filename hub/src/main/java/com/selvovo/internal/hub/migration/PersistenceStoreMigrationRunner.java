/*
 * Migrates, in parallel through the concurrent executor, every registered store whose phase
 * matches the requested one, all under one parent progress. Each matching store gets an equal
 * subtask of 1000 units. With 4 matching stores the total is 4000, and each store fills at most
 * its own 1000.
 */
package com.selvovo.internal.hub.migration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.executor.Progress;
import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.hub.migration.MigratablePersistenceStore;
import com.selvovo.hub.migration.MigratablePersistenceStore.MigrationPhase;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class PersistenceStoreMigrationRunner {
    private final PersistenceStoreMigrationConcurrentExecutor executor;
    private final Set<MigratablePersistenceStore> migratableStores;



    @Inject
    PersistenceStoreMigrationRunner(PersistenceStoreMigrationConcurrentExecutor executor,
                                    Set<MigratablePersistenceStore> migratableStores) {
        this.executor = checkNotNull(executor);
        // The injected set is copied, so later changes to the caller's set do not alter which
        // stores migrate.
        this.migratableStores = ImmutableSet.copyOf(migratableStores);
    }

    public void migrate(ProgressTracker progressTracker, MigrationPhase phase) {
        int progressPerStore = 1000;
        List<MigratablePersistenceStore> applicableStores = migratableStores.stream()
            .filter(s -> s.getPhase().equals(phase))
            .collect(Collectors.toList());

        // The progress is closed once the executor returns or throws. With no matching stores the
        // total is 0 and the executor gets an empty list.
        try (Progress progress = progressTracker.start(applicableStores.size() * progressPerStore)) {
            List<Runnable> runnables = applicableStores.stream()
                .map(store -> createRunnable(store, progress.trackSubtask(progressPerStore)))
                .collect(Collectors.toList());

            executor.run(runnables);
        }
    }

    private Runnable createRunnable(MigratablePersistenceStore store, ProgressTracker progressTracker) {
        // Each task reports only to its own subtask tracker, so concurrent stores never share a
        // tracker.
        return () -> store.migrate(progressTracker);
    }
}

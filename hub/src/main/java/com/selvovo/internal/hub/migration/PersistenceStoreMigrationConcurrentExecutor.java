/*
 * Runs migration tasks on a new three-thread pool and hands the pool to ExecutorShutdownService to
 * shut down afterwards. Every task is submitted first, then each is waited on in list order. An
 * interruption while waiting becomes PersistenceStoreMigrationCancelledException. A task's own
 * exception is unwrapped from the ExecutionException and rethrown through
 * CheckedExecutor.propagate. Because the waits run in order, the first failing task in the list
 * decides what is thrown, even if a later task failed earlier.
 */
package com.selvovo.internal.hub.migration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.executor.ExecutorShutdownService;
import com.selvovo.hub.executor.HubThreadFactory;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class PersistenceStoreMigrationConcurrentExecutor {
    private static final int MIGRATION_CONCURRENCY = 3;
    private static final Logger logger = LoggerFactory.getLogger(PersistenceStoreMigrationConcurrentExecutor.class);

    private final ExecutorShutdownService shutdownService;

    @Inject
    PersistenceStoreMigrationConcurrentExecutor(ExecutorShutdownService shutdownService) {
        this.shutdownService = checkNotNull(shutdownService);
    }

    public void run(List<Runnable> runnables) {
        checkNotNull(runnables);
        shutdownService.executeAndShutdownNow(createExecutorService(), true, logger, executorService -> {
            List<Future<?>> futures = runnables.stream()
                .map(executorService::submit)
                .collect(Collectors.toList());

            // All tasks are submitted before any wait starts, so up to three stores migrate at the
            // same time.
            futures.forEach(this::complete);
            return true;
        });
    }

    /* package */ ExecutorService createExecutorService() {
        // A new pool is built on each run call, and its threads are created by the hub thread
        // factory under the "Migration" name.
        return Executors.newFixedThreadPool(MIGRATION_CONCURRENCY, HubThreadFactory.create("Migration"));
    }

    private void complete(Future<?> future) {
        try {
            future.get();
        } catch (InterruptedException e) {
            throw new PersistenceStoreMigrationCancelledException(e);
        } catch (ExecutionException e) {
            throw CheckedExecutor.propagate(e.getCause());
        }
    }
}

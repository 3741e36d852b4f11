/*
 * Runs state import processes on a shared scheduled executor, either blocking for the result or
 * asynchronously with progress looked up by a random UUID. Before submission each process is
 * autowired from the application context and registered with the monitor. A finally block removes
 * the monitor entry however the task ends. Only asynchronous processes are kept in the id map that
 * getProgress reads.
 */
package com.selvovo.internal.hub.state.transfer.imports;

import com.google.common.base.Preconditions;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.state.transfer.imports.StateImportProcess;
import com.selvovo.hub.state.transfer.imports.StateImportProgress;

import java.text.MessageFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Inject;

import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class StateImportExecutorService {

    /**
     * Keyed by the UUID returned from processAsync. Processes run through process() are never
     * stored here, so their progress cannot be queried.
     */
    private final Map<String, StateImportProcess<?>> processors = new ConcurrentHashMap<>();
    private final StateImportMonitor stateImportMonitor;
    private final ScheduledExecutorService executorService;
    private final ApplicationContext context;

    @Inject
    StateImportExecutorService(StateImportMonitor stateImportMonitor, ScheduledExecutorService executorService,
            ApplicationContext context) {
        this.stateImportMonitor = stateImportMonitor;
        this.executorService = executorService;
        this.context = context;
    }

    public <T> T process(StateImportProcess<T> processor) throws InterruptedException, ExecutionException {
        Preconditions.checkNotNull(processor);
        // Blocks until the process ends. An exception thrown by the process arrives wrapped in
        // ExecutionException.
        return submitProcess(processor).get();
    }

    public StateImportProgress processAsync(StateImportProcess<?> processor) {
        // The process may already be running before it is put in the map. The caller only learns
        // the id when this method returns, so no lookup can precede the put.
        submitProcess(Preconditions.checkNotNull(processor));
        String importId = UUID.randomUUID().toString();
        processors.put(importId, processor);
        return getProgress(importId);
    }

    public StateImportProgress getProgress(String importId) {
        StateImportProcess<?> processor = processors.get(importId);
        if (processor == null) {
            // For example, an id that processAsync never returned fails here.
            throw new NotFoundException(MessageFormat.format("No import with id {0} found", importId));
        }
        return new StateImportProgress(importId, processor.getEncounteredEntries(), processor.isDone(),
                processor.hasFailed());
    }

    private <T> Future<T> submitProcess(final StateImportProcess<T> process) {
        // Fills the injected fields of processes such as MigrationStateImporter and the file
        // reader of their base class. This must happen before call runs.
        context.getAutowireCapableBeanFactory().autowireBean(process);
        // Registered before submission, so the service gate treats a queued process as in progress
        // even before it starts.
        stateImportMonitor.processStarted(process);
        return executorService.submit(new Callable<T>() {
            @Override
            public T call() {
                try {
                    return process.call();
                } finally {
                    // In finally so the monitor entry is removed even when call throws.
                    stateImportMonitor.processCompleted(process);
                }
            }
        });
    }
}

/*
 * Adapts a ScheduledExecutorService so each submitted or scheduled task runs through a HubExecutor
 * instead of directly on the pool thread. Every task is wrapped in a SafeRunnable that, when the
 * pool runs it, calls HubExecutor.execute(Runnable), which routes the task with an empty
 * HubContext. Shutdown state comes from the pool itself.
 */
package com.selvovo.hub.executor;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class DefaultHubExecutorService implements HubExecutorService {

    /**
     * Holds the task until the pool runs it; the delegate null check happens at wrap time, so
     * submit and schedule reject a null task before anything reaches the pool.
     */
    private static class SafeRunnable implements Runnable {
        private final HubExecutor executor;
        private final Runnable delegate;

        private SafeRunnable(HubExecutor executor, Runnable delegate) {
            this.executor = checkNotNull(executor);
            this.delegate = checkNotNull(delegate, "Must provide a runnable");
        }

        @Override
        public void run() {
            executor.execute(delegate);
        }
    }

    private final HubExecutor executor;
    private final ScheduledExecutorService executorService;

    @Inject
    public DefaultHubExecutorService(HubExecutor executor, ScheduledExecutorService executorService) {
        this.executor = checkNotNull(executor, "Must provide an executor");
        this.executorService = checkNotNull(executorService, "Must provide an executorService");
    }

    @Override
    public Future<?> submit(Runnable task) {
        return executorService.submit(wrap(task));
    }

    @Override
    public Future<?> schedule(Runnable task, long delay, TimeUnit delayUnit) {
        // Zero delay is allowed; this check runs before wrapping, so a negative delay fails even
        // when the task is null.
        checkArgument(delay >= 0, "delay must not be negative");
        return executorService.schedule(wrap(task), delay, checkNotNull(delayUnit, "Must provide a delayUnit"));
    }

    @Override
    public boolean isShutdown() {
        return executorService.isShutdown();
    }

    private Runnable wrap(Runnable runnable) {
        return new SafeRunnable(executor, runnable);
    }
}

package com.selvovo.hub.usercontext;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Runs each task as the user who submitted it: every task is wrapped by the
 * {@link UserContextAwareTaskWrapper} when it is scheduled.
 */
public class UserContextAwareScheduledThreadPoolExecutor extends ScheduledThreadPoolExecutor {

    private final UserContextAwareTaskWrapper userContextAwareTaskWrapper;

    public UserContextAwareScheduledThreadPoolExecutor(int corePoolSize, ThreadFactory threadFactory,
            UserContextAwareTaskWrapper userContextAwareTaskWrapper) {
        // A fixed pool of corePoolSize threads made by threadFactory, with an unbounded queue.
        super(corePoolSize, threadFactory);
        // Not checked for null; every scheduling call goes through it.
        this.userContextAwareTaskWrapper = userContextAwareTaskWrapper;
    }

    protected @Nullable Runnable wrap(@Nullable Runnable command) {
        return userContextAwareTaskWrapper.wrap(command);
    }

    protected @Nullable <T> Callable<T> wrap(@Nullable Callable<T> callable) {
        return userContextAwareTaskWrapper.wrap(callable);
    }

    // execute and submit schedule through these methods
    @Override
    public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
        return super.schedule(wrap(command), delay, unit);
    }

    @Override
    public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
        return super.schedule(wrap(callable), delay, unit);
    }

    @Override
    public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
        // The task is wrapped once here and the same wrapped task runs on every period.
        return super.scheduleAtFixedRate(wrap(command), initialDelay, period, unit);
    }

    @Override
    public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
        return super.scheduleWithFixedDelay(wrap(command), initialDelay, delay, unit);
    }
}

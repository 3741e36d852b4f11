/*
 * Runs the accumulator's flush on a recurring one-hour cycle while the application is up, and once
 * more on stop. initialize schedules the first run, and each run flushes and then schedules the
 * next. The next hour is therefore counted from the end of the previous flush.
 */
package com.selvovo.internal.hub.activity.metrics;

import com.google.common.base.Preconditions;
import com.selvovo.hub.executor.HubExecutorService;
import com.selvovo.hub.lifecycle.ApplicationServiceLifecycle;
import com.selvovo.hub.scope.ApplicationScope;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ActivityMetricsLifecycle implements ApplicationServiceLifecycle
{
    private final ActivityMetricsAccumulator accumulator;
    private final HubExecutorService executorService;

    @Inject
    ActivityMetricsLifecycle(ActivityMetricsAccumulator accumulator, @ApplicationScope HubExecutorService executorService)
    {
        this.accumulator = Preconditions.checkNotNull(accumulator);
        this.executorService = Preconditions.checkNotNull(executorService);
    }

    @Override
    public void initialize()
    {
        schedule();
    }

    @Override
    public void stop()
    {
        // A final synchronous flush stores the counts buffered since the last hourly run.
        flush();
    }

    private void flush()
    {
        accumulator.flush();
    }

    private void flushAndSchedule()
    {
        try
        {
            flush();
        }
        finally
        {
            // Rescheduling sits in finally, so an exception from flush still keeps the cycle
            // going; that exception then propagates to the executor.
            try
            {
                schedule();
            }
            catch (RejectedExecutionException e)
            {
                // ignore; the executor no longer accepts tasks
            }
        }
    }

    private void schedule()
    {
        // A one-hour delay; the hourly cycle exists only because each run schedules the next.
        executorService.schedule(this::flushAndSchedule, 1, TimeUnit.HOURS);
    }
}

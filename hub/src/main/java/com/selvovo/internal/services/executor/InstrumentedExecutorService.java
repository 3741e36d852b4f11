/*
 * Decorates a HubExecutorService so that every job submitted or scheduled through it updates
 * metrics. A submitted meter is marked at hand-off. When the job runs, it updates a running
 * counter, a delay histogram of how late it started, a duration timer and a completed meter. Each
 * job is wrapped in an InstrumentedRunnable that carries its expected start time, and the wrapper,
 * not the caller's runnable, goes to the delegate.
 */
package com.selvovo.internal.services.executor;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.executor.HubExecutorService;
import com.selvovo.metrics.Counter;
import com.selvovo.metrics.Histogram;
import com.selvovo.metrics.Meter;
import com.selvovo.metrics.MetricsName;
import com.selvovo.metrics.MetricsService;
import com.selvovo.metrics.Timer;

import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Delegating executor service that instruments job submission and completion.
 */
class InstrumentedExecutorService implements HubExecutorService {

    static final MetricsName METRICS_NAME_DELAY = MetricsName.name(HubExecutorService.class, "delay");
    static final MetricsName METRICS_NAME_DURATION = MetricsName.name(HubExecutorService.class, "duration");
    static final MetricsName METRICS_NAME_COMPLETED = MetricsName.name(HubExecutorService.class, "completed");
    static final MetricsName METRICS_NAME_SUBMITTED = MetricsName.name(HubExecutorService.class, "submitted");
    static final MetricsName METRICS_NAME_RUNNING = MetricsName.name(HubExecutorService.class, "running");

    private final HubExecutorService delegate;
    private final Counter running;
    private final Meter submitted;
    private final Meter completed;
    private final Timer duration;
    private final Histogram delay;

    class InstrumentedRunnable implements Runnable {
        private final Runnable runnable;
        private final Instant scheduledStart;

        public InstrumentedRunnable(Runnable runnable, Instant scheduledStart) {
            this.runnable = checkNotNull(runnable);
            this.scheduledStart = checkNotNull(scheduledStart);
        }

        @Override
        public void run() {
            // The counter goes up before any other step and comes down in the finally block, so a
            // job that throws still leaves the count balanced.
            running.increment();

            Instant startTime = Instant.now();
            // Delay is recorded in milliseconds: a job expected at time T that starts at T plus
            // 250 ms records 250.
            delay.update(Duration.between(scheduledStart, startTime).toMillis());

            // The timer context closes when run returns or throws, so failed jobs are timed too.
            try (Timer.TimerContext timerContext = duration.time()) {
                runnable.run();
            } finally {
                running.decrement();
                completed.mark();
            }
        }
    }

    InstrumentedExecutorService(MetricsService metricsService, HubExecutorService delegate) {
        checkNotNull(metricsService);
        this.delegate = checkNotNull(delegate);
        this.running = metricsService.counter(METRICS_NAME_RUNNING);
        this.submitted = metricsService.meter(METRICS_NAME_SUBMITTED);
        this.completed = metricsService.meter(METRICS_NAME_COMPLETED);
        this.duration = metricsService.timer(METRICS_NAME_DURATION);
        this.delay = metricsService.histogram(METRICS_NAME_DELAY);
    }

    @Override
    public Future<?> submit(Runnable runnable) {
        submitted.mark();
        // Submitted is marked before hand-off, so a submit that the delegate rejects is still
        // counted.
        return delegate.submit(wrap(runnable, Instant.now()));
    }

    @Override
    public Future<?> schedule(Runnable runnable, long delay, TimeUnit delayUnit) {
        submitted.mark();
        // The expected start is now plus the delay; for example, 2 SECONDS gives now plus 2000 ms,
        // which is the baseline for the delay histogram.
        Runnable instrumentedRunnable = wrap(runnable, Instant.now().plusMillis(delayUnit.toMillis(delay)));
        return delegate.schedule(instrumentedRunnable, delay, delayUnit);
    }

    @Override
    public boolean isShutdown() {
        return delegate.isShutdown();
    }

    private Runnable wrap(Runnable runnable, Instant scheduledStart) {
        return new InstrumentedRunnable(runnable, scheduledStart);
    }

}

/*
 * Exposes the accumulator's flush through the public ActivityMetricsFlusher interface, so other
 * code can push buffered counts into storage on demand, between the hourly runs.
 */
package com.selvovo.internal.hub.activity.metrics;

import com.google.common.base.Preconditions;
import com.selvovo.hub.activity.metrics.ActivityMetricsFlusher;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultActivityMetricsFlusher implements ActivityMetricsFlusher
{
    private final ActivityMetricsAccumulator accumulator;

    @Inject
    DefaultActivityMetricsFlusher(ActivityMetricsAccumulator accumulator)
    {
        this.accumulator = Preconditions.checkNotNull(accumulator);
    }

    @Override
    public void flush()
    {
        // Takes the accumulator's lock, so it waits for any add or flush already in progress.
        accumulator.flush();
    }
}

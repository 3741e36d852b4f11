/*
 * Wraps a Dropwizard GraphiteReporter built once in the constructor. Each run() pushes one report
 * of every metric in the registry through the given sender, with durations in milliseconds and
 * rates per second.
 */
package com.selvovo.internal.hub.metrics;

import com.codahale.metrics.MetricFilter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.graphite.GraphiteReporter;
import com.codahale.metrics.graphite.GraphiteSender;
import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

class GraphiteReporterRunnable implements Runnable {

    private final GraphiteReporter reporter;

    public GraphiteReporterRunnable(MetricRegistry metricRegistry, GraphiteSender graphiteSender) {
        Preconditions.checkNotNull(metricRegistry);
        Preconditions.checkNotNull(graphiteSender);
        reporter = createReporterBuilder(metricRegistry)
                .build(graphiteSender);
    }

    @Override
    public void run() {
        reporter.report();
    }

    /**
     * Called from the constructor, so an override runs before any subclass fields are set.
     */
    protected GraphiteReporter.Builder createReporterBuilder(MetricRegistry metricRegistry) {
        return GraphiteReporter.forRegistry(metricRegistry)
                .convertDurationsTo(TimeUnit.MILLISECONDS)
                .convertRatesTo(TimeUnit.SECONDS)
                .filter(MetricFilter.ALL);
    }
}

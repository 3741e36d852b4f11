/*
 * Each run builds a fresh ConsoleReporter that writes a report of every metric in the registry
 * into an in-memory buffer. It then logs the whole buffer as one info message. Durations are shown
 * in milliseconds and rates per second.
 */
package com.selvovo.internal.hub.metrics;

import com.codahale.metrics.ConsoleReporter;
import com.codahale.metrics.MetricFilter;
import com.codahale.metrics.MetricRegistry;
import com.google.common.base.Preconditions;
import com.selvovo.hub.executor.CheckedExecutor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * Writes a console-style report of all metrics to the logger.
 *
 */
class LogReporterRunnable implements Runnable {

    private final Logger logger;
    private final MetricRegistry metricRegistry;

    public LogReporterRunnable(MetricRegistry metricRegistry, Logger logger) {
        this.metricRegistry = Preconditions.checkNotNull(metricRegistry);
        this.logger = Preconditions.checkNotNull(logger);
    }

    @Override
    public void run() {
        report();
    }

    private void report() {
        CheckedExecutor.run(() -> {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Autoflush is on, and the same UTF-8 name decodes the buffer below, so the logged
            // text matches what the reporter printed.
            PrintStream printStream = new PrintStream(outputStream, true, StandardCharsets.UTF_8.name());
            ConsoleReporter reporter = createConsoleReporterBuilder(printStream).build();
            reporter.report();
            logger.info(outputStream.toString(StandardCharsets.UTF_8.name()));
        });
    }

    /**
     * Package-private, so a subclass can change the reporter settings. The builder must keep
     * output on the given stream, or the logged buffer stays empty.
     */
    ConsoleReporter.Builder createConsoleReporterBuilder(PrintStream printStream) {
        return ConsoleReporter.forRegistry(metricRegistry)
                .convertDurationsTo(TimeUnit.MILLISECONDS)
                .convertRatesTo(TimeUnit.SECONDS)
                .filter(MetricFilter.ALL)
                .outputTo(printStream);
    }

    Logger getLogger() {
        return logger;
    }

    MetricRegistry getMetricRegistry() {
        return metricRegistry;
    }

}

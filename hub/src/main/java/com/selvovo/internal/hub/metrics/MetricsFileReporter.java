/*
 * Gives the scheduled reporter base class the file reporting interval and a task that writes every
 * metric of the registry to CSV files. Each run builds a new CsvReporter for the directory taken
 * from the configuration captured when the task was created.
 */
package com.selvovo.internal.hub.metrics;

import com.codahale.metrics.CsvReporter;
import com.codahale.metrics.MetricRegistry;
import com.google.common.base.Preconditions;
import com.selvovo.hub.metrics.MetricsReportingConfiguration;
import com.selvovo.hub.scope.ApplicationScope;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Inject;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Reports metrics to CSV files in the current directory.
 *
 */
@Component
public class MetricsFileReporter extends ScheduledMetricsReporter {

    private final MetricRegistry metricRegistry;

    @Inject
    MetricsFileReporter(MetricRegistry metricRegistry,
            @ApplicationScope ScheduledExecutorService executorService) {
        super(
                executorService,
                LoggerFactory.getLogger(MetricsGraphiteReporter.class));
        this.metricRegistry = Preconditions.checkNotNull(metricRegistry);
    }

    @Override
    protected long getReportingInterval(MetricsReportingConfiguration configuration) {
        return configuration.getFileReportingInterval();
    }

    @Override
    protected Runnable createReporterRunnable(MetricsReportingConfiguration configuration) {

        // getCurrentDirectory always returns ".", which resolves against the process working
        // directory rather than a configured path.
        return () -> CsvReporter.forRegistry(metricRegistry).build(new File(configuration.getCurrentDirectory()))
                .report();
    }
}

/*
 * Periodically hands the metric registry to a LogReporterRunnable that writes to a fixed logger,
 * with scheduling done by ScheduledMetricsReporter. The interval comes straight from the
 * configuration's log interval, so a value of zero or less means no job is scheduled. The reporter
 * keeps no connection, so each reconfiguration only builds a fresh runnable.
 */
package com.selvovo.internal.hub.metrics;

import static com.google.common.base.Preconditions.checkNotNull;

import com.codahale.metrics.MetricRegistry;
import com.selvovo.hub.metrics.MetricsReportingConfiguration;
import com.selvovo.hub.scope.ApplicationScope;

import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Inject;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Writes metrics to the "com.selvovo.services.metrics" logger at the configured interval.
 */
@Component
public class MetricsLogReporter extends ScheduledMetricsReporter {
	/**
	 * Kept separate from the class logger given to the superclass, which is used for errors when
	 * stopping the schedule.
	 */
	private static final String LOGGER_NAME = "com.selvovo.services.metrics";
	private final MetricRegistry metricRegistry;

	@Inject
	MetricsLogReporter(MetricRegistry metricRegistry, @ApplicationScope ScheduledExecutorService executorService) {
		super(executorService, LoggerFactory.getLogger(MetricsLogReporter.class));
		this.metricRegistry = checkNotNull(metricRegistry);
	}

	@Override
	protected long getReportingInterval(MetricsReportingConfiguration configuration) {
		// No other setting gates this reporter; the interval alone decides whether it runs.
		return configuration.getLogReportingInterval();
	}

	@Override
	protected LogReporterRunnable createReporterRunnable(MetricsReportingConfiguration configuration) {
		return new LogReporterRunnable(metricRegistry, LoggerFactory.getLogger(LOGGER_NAME));
	}
}

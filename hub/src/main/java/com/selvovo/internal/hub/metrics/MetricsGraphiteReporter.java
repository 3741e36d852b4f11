/*
 * Sends the metric registry to a Graphite server on a schedule, using the scheduling in
 * ScheduledMetricsReporter. Reporting is scheduled only when the configuration has a non-empty
 * host name and a positive port; otherwise the interval is zero and the base class schedules
 * nothing. Each reconfiguration closes the previous Graphite client and builds a new one, and the
 * returned runnable reports through it.
 */
package com.selvovo.internal.hub.metrics;

import static com.google.common.base.Preconditions.checkNotNull;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.graphite.Graphite;
import com.google.common.base.Strings;
import com.selvovo.hub.metrics.MetricsReportingConfiguration;
import com.selvovo.hub.scope.ApplicationScope;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class MetricsGraphiteReporter extends ScheduledMetricsReporter {
	private final MetricRegistry metricRegistry;
	@Nullable
	private Graphite graphite;

	@Inject
	MetricsGraphiteReporter(MetricRegistry metricRegistry, @ApplicationScope ScheduledExecutorService executorService) {
		super(executorService, LoggerFactory.getLogger(MetricsGraphiteReporter.class));
		this.metricRegistry = checkNotNull(metricRegistry);
	}

	@Override
	protected long getReportingInterval(MetricsReportingConfiguration configuration) {
		// Both host and port must be usable: for example, host "" with port 2003, or host "h" with
		// port 0, each yields 0, which the base class treats as "do not schedule".
		if (!Strings.isNullOrEmpty(configuration.getGraphiteServerHostname())
				&& configuration.getGraphiteServerPort() > 0) {
			return configuration.getGraphiteReportingInterval();
		} else {
			return 0;
		}
	}

	@Override
	protected GraphiteReporterRunnable createReporterRunnable(MetricsReportingConfiguration configuration) {
		// create a new graphite to match the new configuration
		if (graphite != null) {
			try {
				// A failed close is logged and not rethrown, so reconfiguration still goes on to
				// build the new client.
				graphite.close();
			} catch (IOException e) {
				LoggerFactory
						.getLogger(MetricsGraphiteReporter.class)
						.error(MessageFormat.format("Failed to close Graphite connection: {0}", e.getMessage()), e);
			}
			// Cleared before the replacement is built, so if createGraphite throws, the field no
			// longer refers to the closed client.
			graphite = null;
		}
		graphite = createGraphite(configuration);
		return new GraphiteReporterRunnable(metricRegistry, graphite);
	}

	Graphite createGraphite(MetricsReportingConfiguration configuration) {
		return new Graphite(configuration.getGraphiteServerHostname(), configuration.getGraphiteServerPort());
	}

	@Nullable
	Graphite getGraphite() {
		// Null until createReporterRunnable has run once.
		return graphite;
	}

}

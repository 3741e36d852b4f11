/*
 * Exposes selected metrics of the registry as JMX MBeans in the "hub" domain. Unlike the scheduled
 * reporters, it builds one JmxReporter up front and switches it on or off from the configuration's
 * JMX flag. Only metrics whose names start with com.selvovo, optionally preceded by a double
 * quote, are exported. Domain, type and name parts that contain characters special to ObjectName
 * are quoted.
 */
package com.selvovo.internal.hub.metrics;

import static com.google.common.base.Preconditions.checkNotNull;

import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricFilter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.jmx.JmxReporter;
import com.codahale.metrics.jmx.ObjectNameFactory;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.metrics.MetricsReportingConfiguration;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.management.ObjectName;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class MetricsJmxReporter implements MetricsReporter {
	/**
	 * Characters with special meaning in an ObjectName; if any one appears in a part, sanitize
	 * quotes that whole part.
	 */
	private static final List<String> INVALID_OBJECT_NAME_CHARACTERS = ImmutableList.of("\\", "*", "?", ",", "=", ":",
			"\"");

	private final JmxReporter reporter;
	/**
	 * Records whether reporter.start() has been called, so repeated enabled configurations start
	 * it only once.
	 */
	private boolean started;

	@Inject
	MetricsJmxReporter(final MetricRegistry metricRegistry) {
		this.reporter = createReporterBuilder(checkNotNull(metricRegistry)).build();
	}

	@Override
	public void updateReporting(MetricsReportingConfiguration configuration) {
		if (configuration.isJmxReportingEnabled()) {
			// we can only start reporting once
			if (!started) {
				reporter.start();
				started = true;
			}
		} else {
			// Runs even if reporting was never started; it also resets the flag so a later enabled
			// configuration starts the reporter again.
			stop();
		}
	}

	@Override
	public void stop() {
		reporter.stop();
		started = false;
	}

	protected JmxReporter.Builder createReporterBuilder(final MetricRegistry metricRegistry) {
		// Durations are reported in milliseconds and rates per second.
		JmxReporter.Builder builder = JmxReporter.forRegistry(metricRegistry).convertDurationsTo(TimeUnit.MILLISECONDS)
				.convertRatesTo(TimeUnit.SECONDS)
				.inDomain("hub")
				.createsObjectNamesWith(new ObjectNameFactory() {

					@Override
					public ObjectName createName(final @Nullable String type, final @Nullable String domain,
							final @Nullable String name) {
						checkNotNull(type, "Type cannot be null");
						checkNotNull(domain, "Domain cannot be null");
						checkNotNull(name, "Name cannot be null");

						final Hashtable<String, String> properties = new Hashtable<>();
						properties.put("name", sanitize(name));
						properties.put("type", sanitize(type));

						// The ObjectName constructor declares a checked
						// MalformedObjectNameException, so construction is handed to
						// CheckedExecutor.call as a lambda.
						return CheckedExecutor.call(
								() -> new ObjectName(sanitize(domain), properties));

					}
				})
				.filter(new MetricFilter() {
					@Override
					public boolean matches(@Nullable String name, @Nullable Metric metric) {
						checkNotNull(name);
						// The second prefix matches names that begin with a quote, for example
						// "\"com.selvovo.a:b\"".
						return name.startsWith("com.selvovo") || name.startsWith("\"com.selvovo");
					}
				});

		return builder;
	}

	private String sanitize(final String str) {
		// Plain strings come back unchanged; for example, a:b contains ':' and becomes "a:b"
		// wrapped in quotes with escapes by ObjectName.quote.
		return INVALID_OBJECT_NAME_CHARACTERS.stream().anyMatch(c -> str.contains(c)) ? ObjectName.quote(str) : str;
	}
}

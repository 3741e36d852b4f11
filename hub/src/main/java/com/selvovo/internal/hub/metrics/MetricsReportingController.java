/*
 * Fans configuration updates and stop calls out to every injected MetricsReporter. Both operations
 * hold the same lock, so an update and a stop never interleave across the set.
 */
package com.selvovo.internal.hub.metrics;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.metrics.MetricsReportingConfiguration;

import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class MetricsReportingController {
	private final Set<MetricsReporter> reporters;
	private final Object reporterLock = new Object();

	@Inject
	MetricsReportingController(Set<MetricsReporter> reporters) {
		// Copied into an immutable set so every loop walks the same fixed membership.
		this.reporters = ImmutableSet.copyOf(reporters);
	}

	void updateReporting(MetricsReportingConfiguration configuration) {
		synchronized (reporterLock) {
			for (MetricsReporter reporter : reporters) {
				reporter.updateReporting(configuration);
			}
		}
	}

	public void stop() {
		synchronized (reporterLock) {
			for (MetricsReporter reporter : reporters) {
				reporter.stop();
			}
		}

	}
}

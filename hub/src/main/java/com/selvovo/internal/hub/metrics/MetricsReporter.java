package com.selvovo.internal.hub.metrics;

import com.selvovo.hub.metrics.MetricsReportingConfiguration;

/**
 * A reporter that can be repeatedly reconfigured and stopped.
 */
public interface MetricsReporter {
	/**
	 * Ensure that reporting status conforms to the given configuration
	 * 
	 * @param reportingConfiguration
	 */
	void updateReporting(MetricsReportingConfiguration reportingConfiguration);

	/**
	 * Stop reporting completely
	 */
	void stop();
}

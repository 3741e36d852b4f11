/*
 * Forwards a changed reporting configuration to the controller, which applies it to every
 * reporter.
 */
package com.selvovo.internal.hub.metrics;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.metrics.MetricsReportingConfiguration;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class MetricsReportingConfigurationChangeListener {

	private final MetricsReportingController controller;

	@Inject
	MetricsReportingConfigurationChangeListener(MetricsReportingController controller) {
		this.controller = checkNotNull(controller);
	}

	/**
	 * Handle changes in the {@link MetricsReportingConfiguration}
	 * 
	 * @param configuration
	 *            MUST NOT be null
	 */
	void metricsReportingConfigurationChanged(final MetricsReportingConfiguration configuration) {
		// A null configuration is rejected here, before any reporter sees it.
		checkNotNull(configuration);
		controller.updateReporting(configuration);
	}
}

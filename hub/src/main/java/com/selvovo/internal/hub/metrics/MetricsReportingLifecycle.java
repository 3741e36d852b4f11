/*
 * Ties metrics reporting to the application service lifecycle. On initialize, it first initializes
 * each MetricsLifecycle participant, then retrieves the stored reporting configuration and applies
 * it to all reporters through the controller. On stop, it stops all reporters.
 */
package com.selvovo.internal.hub.metrics;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.lifecycle.ApplicationServiceLifecycle;
import com.selvovo.hub.lifecycle.MetricsLifecycle;
import com.selvovo.hub.metrics.MetricsReportingConfigurationService;

import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class MetricsReportingLifecycle implements ApplicationServiceLifecycle {

	private final MetricsReportingConfigurationService metricsReportingConfigurationService;
	private final MetricsReportingController reportingController;
	private final Set<MetricsLifecycle> lifecycleParticipants;

	@Inject
	MetricsReportingLifecycle(MetricsReportingConfigurationService metricsReportingConfigurationService,
			MetricsReportingController reportingController, Set<MetricsLifecycle> lifecycleParticipants) {
		this.reportingController = checkNotNull(reportingController);
		this.metricsReportingConfigurationService = checkNotNull(metricsReportingConfigurationService);
		this.lifecycleParticipants = ImmutableSet.copyOf(lifecycleParticipants);
	}

	@Override
	public void initialize() {
		// Participants are initialized before any reporter is configured.
		for (MetricsLifecycle participant : lifecycleParticipants) {
			participant.initialize();
		}
		// Reporters receive their first configuration from the stored settings; later changes
		// arrive through the change listener.
		reportingController.updateReporting(metricsReportingConfigurationService.retrieve());
	}

	@Override
	public void stop() {
		// Stops reporters only; participants receive no stop call here.
		reportingController.stop();
	}

}

/*
 * Registers a metrics gauge that reports the current-year user count taken from
 * AggregateUserCountService.
 */
package com.selvovo.internal.hub.person;

import com.selvovo.hub.lifecycle.MetricsLifecycle;
import com.selvovo.hub.person.AggregateUserCountService;
import com.selvovo.metrics.MetricsName;
import com.selvovo.metrics.MetricsService;

import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Component;

@Component
class UserCountMetricsLifecycle implements MetricsLifecycle {

	private static final MetricsName METRICS_BASE = MetricsName.name(UserCountMetricsLifecycle.class);
	/**
	 * Package-private so code elsewhere in this package can refer to the same metric name.
	 */
	static final MetricsName METRICS_USER_COUNT = MetricsName.name(METRICS_BASE, "current-year-user-count");

	private final MetricsService metricsService;
	private final AggregateUserCountService aggregateUserCountService;

	@Override
	public void initialize() {
		// Each time the supplier is evaluated it computes the counts for the past year and reports
		// only the current-year figure; the one-hour argument is passed through to MetricsService.
		metricsService.registerGauge(
				METRICS_USER_COUNT,
				() -> aggregateUserCountService.computeUserCountsForPastYear().getCurrentYearCount(),
				1,
				TimeUnit.HOURS);
	}

	public UserCountMetricsLifecycle(MetricsService metricsService, AggregateUserCountService aggregateUserCountService) {
		this.metricsService = metricsService;
		this.aggregateUserCountService = aggregateUserCountService;
	}
}

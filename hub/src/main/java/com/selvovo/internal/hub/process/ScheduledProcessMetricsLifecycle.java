/*
 * Registers four gauges that count scheduled processes: completed, incomplete, incomplete with at
 * least one attempt, and currently processing according to the monitor. Each gauge wraps a
 * supplier, so the services are queried each time a value is read rather than once at
 * registration.
 */
package com.selvovo.internal.hub.process;

import com.selvovo.hub.lifecycle.MetricsLifecycle;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessMonitor;
import com.selvovo.hub.process.ScheduledProcessService;
import com.selvovo.metrics.Gauge;
import com.selvovo.metrics.MetricsName;
import com.selvovo.metrics.MetricsService;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ScheduledProcessMetricsLifecycle implements MetricsLifecycle {
	private static final MetricsName METRICS_BASE = MetricsName.name(ScheduledProcessMetricsLifecycle.class);

	static final MetricsName METRICS_COMPLETE = MetricsName.name(METRICS_BASE, "completeScheduledProcesses");
	static final MetricsName METRICS_INCOMPLETE = MetricsName.name(METRICS_BASE, "incompleteScheduledProcesses");
	static final MetricsName METRICS_WITH_ERROR = MetricsName.name(METRICS_BASE, "scheduledProcessesInError");
	static final MetricsName METRICS_IN_PROGRESS = MetricsName.name(METRICS_BASE, "scheduledProcessesInProgress");

	private final MetricsService metricsService;
	private final ScheduledProcessService scheduledProcessService;
	private final ScheduledProcessMonitor scheduledProcessMonitor;

	@Inject
	ScheduledProcessMetricsLifecycle(
			MetricsService metricsService,
			ScheduledProcessService scheduledProcessService,
			ScheduledProcessMonitor scheduledProcessMonitor) {
		this.metricsService = metricsService;
		this.scheduledProcessService = scheduledProcessService;
		this.scheduledProcessMonitor = scheduledProcessMonitor;
	}

	@Override
	public void initialize() {
		Gauge<Long> completedGauge =
				createGauge(() -> scheduledProcessService.list().stream()
						.filter((ScheduledProcess p) -> p.getCompleted().isPresent())
						.count());
		Gauge<Long> incompleteGauge =
				createGauge(() -> scheduledProcessService.listIncomplete().stream().count());
		Gauge<Long> errorGauge =
				createGauge(() -> scheduledProcessService.listIncomplete().stream()
						.filter((ScheduledProcess s) -> s.getAttempts() > 0)
						.count());
		Gauge<Integer> inProgressGauge =
				createGauge(() -> scheduledProcessMonitor.getCurrentlyProcessingProcessIds().size());

		// The three list-based gauges are registered with a 30-second argument; the in-progress
		// gauge uses the registerGauge overload without one.
		metricsService.registerGauge(METRICS_COMPLETE, completedGauge, 30, TimeUnit.SECONDS);
		metricsService.registerGauge(METRICS_INCOMPLETE, incompleteGauge, 30, TimeUnit.SECONDS);
		metricsService.registerGauge(METRICS_WITH_ERROR, errorGauge, 30, TimeUnit.SECONDS);
		metricsService.registerGauge(METRICS_IN_PROGRESS, inProgressGauge);
	}

	/**
	 * Adapts a Supplier to Gauge; getValue calls the supplier on every read and caches nothing.
	 */
	private <T> Gauge<T> createGauge(Supplier<T> supplier) {
		return new Gauge<T>() {
			@Override
			public T getValue() {
				return supplier.get();
			}
		};
	}
}

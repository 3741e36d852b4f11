package com.selvovo.metrics;

import java.util.concurrent.TimeUnit;

/**
 * Creates and registers metrics by name.
 */
public interface MetricsService {

	Timer timer(MetricsName name, MetricsFlag... flags);

	Counter counter(MetricsName name, MetricsFlag... flags);

	Meter meter(MetricsName name, MetricsFlag... flags);

	Histogram histogram(MetricsName name, MetricsFlag... flags);

	<T> void registerGauge(MetricsName name, Gauge<T> gauge, MetricsFlag... flags);

	/**
	 * Registers a gauge whose value is cached for the given time.
	 */
	<T> void registerGauge(MetricsName name, Gauge<T> gauge, long ttl, TimeUnit timeUnit, MetricsFlag... flags);
}

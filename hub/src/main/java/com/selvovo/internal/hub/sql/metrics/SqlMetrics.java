package com.selvovo.internal.hub.sql.metrics;

/**
 * Toplevel client-facing class to initialize SQL metrics.
 */
public interface SqlMetrics extends SqlMetricsLifecycle {

}

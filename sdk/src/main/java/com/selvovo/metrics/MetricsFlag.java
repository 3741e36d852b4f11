package com.selvovo.metrics;

public enum MetricsFlag {
	/**
	 * A metric that is only traced, not recorded.
	 */
	TRANSIENT
}

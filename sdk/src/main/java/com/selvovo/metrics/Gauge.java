package com.selvovo.metrics;

public interface Gauge<T> {

	/**
	 * With a time to live, this may be read less often than the gauge is sampled.
	 */
	T getValue();
}

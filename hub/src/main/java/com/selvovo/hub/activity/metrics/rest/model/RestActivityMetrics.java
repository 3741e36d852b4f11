/*
 * Immutable response body wrapping the list of time-bucket counters; the list is stored as it is
 * passed in, not copied.
 */
package com.selvovo.hub.activity.metrics.rest.model;

import java.util.List;

public class RestActivityMetrics {

	private final List<RestActivityTimeBucketCounter> counters;
	
	public RestActivityMetrics(List<RestActivityTimeBucketCounter> counters) {
		this.counters = counters;
	}

	public List<RestActivityTimeBucketCounter> getCounters() {
		return counters;
	}
}

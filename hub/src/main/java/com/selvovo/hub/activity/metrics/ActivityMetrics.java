/*
 * Wraps the list of time-bucket counters that a filtered metrics retrieval returns.
 */
package com.selvovo.hub.activity.metrics;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class ActivityMetrics {

	private final List<ActivityTimeBucketCounter> counters;

	public static ActivityMetrics create(List<ActivityTimeBucketCounter> counters) {
		return new ActivityMetrics(counters);
	}

	public List<ActivityTimeBucketCounter> getCounters() {
		return counters;
	}

	/**
	 * copyOf keeps an immutable snapshot, so later edits to the caller's list are not seen here; a
	 * null list or null element throws NullPointerException.
	 */
	private ActivityMetrics(List<ActivityTimeBucketCounter> counters) {
		this.counters = ImmutableList
				.copyOf(checkNotNull(counters, "Must provide counters"));
	}
}

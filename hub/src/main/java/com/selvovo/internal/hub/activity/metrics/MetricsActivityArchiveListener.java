/*
 * Connects activity archiving to metrics by handing each archived activity to the shared
 * accumulator, which buckets its changes by the day of archival.
 */
package com.selvovo.internal.hub.activity.metrics;

import com.google.common.base.Preconditions;
import com.selvovo.hub.activity.Activity;
import com.selvovo.hub.activity.ActivityArchiveListener;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class MetricsActivityArchiveListener implements ActivityArchiveListener {
	private final ActivityMetricsAccumulator accumulator;

	@Inject
	MetricsActivityArchiveListener(ActivityMetricsAccumulator accumulator) {
		this.accumulator = Preconditions.checkNotNull(accumulator);
	}

	@Override
	public void activityArchived(Activity activity) {
		// Runs on the caller's thread, including any wait for the accumulator's lock. Exceptions
		// from add, such as for an unarchived activity or an unknown change type, propagate to the
		// caller.
		accumulator.add(activity);
	}
}

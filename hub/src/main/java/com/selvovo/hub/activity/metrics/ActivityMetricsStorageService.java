/*
 * Storage contract that stores one counter, lists the counters matching a filter, and sums counts
 * per participant.
 */
package com.selvovo.hub.activity.metrics;

import java.util.List;

public interface ActivityMetricsStorageService {

	void store(ActivityTimeBucketCounter counter);

	List<ActivityTimeBucketCounter> list(ActivityMetricsFilter filter);
	
	List<ActivityCount> sum(ActivityParticipant activityParticipant);
}

/*
 * Read side of activity metrics: retrieve by filter, or sum per participant.
 */
package com.selvovo.hub.activity.metrics;

import java.util.List;

public interface ActivityMetricsService {

	ActivityMetrics retrieve(ActivityMetricsFilter filter);

	List<ActivityCount> sum(ActivityParticipant activityParticipant);

}

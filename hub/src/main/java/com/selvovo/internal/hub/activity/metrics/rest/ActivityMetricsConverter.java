/*
 * Maps domain ActivityMetrics to the REST model field by field. It produces one
 * RestActivityTimeBucketCounter per counter, in the same order. The overloaded toRest methods
 * chain from metrics to list to a single counter.
 */
package com.selvovo.internal.hub.activity.metrics.rest;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.activity.metrics.ActivityMetrics;
import com.selvovo.hub.activity.metrics.ActivityTimeBucketCounter;
import com.selvovo.hub.activity.metrics.rest.model.RestActivityMetrics;
import com.selvovo.hub.activity.metrics.rest.model.RestActivityTimeBucketCounter;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class ActivityMetricsConverter {

	public RestActivityMetrics toRest(ActivityMetrics metrics) {
		// A null argument stops here with a NullPointerException before getCounters is reached.
		checkNotNull(metrics);
		return new RestActivityMetrics(toRest(metrics.getCounters()));
	}

	private List<RestActivityTimeBucketCounter> toRest(List<ActivityTimeBucketCounter> counters) {
		return counters.stream().map(this::toRest).collect(Collectors.toList());
	}

	private RestActivityTimeBucketCounter toRest(ActivityTimeBucketCounter counter) {
		// The arguments follow the constructor's parameter order, which places targetRepositoryId
		// ahead of artifactModelId. Both are strings, so swapping them would exchange the two ids
		// without a compile error.
		return new RestActivityTimeBucketCounter(
				counter.getStartTime(),
				counter.getEndTime(),
				counter.getIntegrationId(),
				counter.getTargetRepositoryId(),
				counter.getArtifactModelId(),
				counter.getArtifactsCreated(),
				counter.getArtifactsUpdated());
	}
}

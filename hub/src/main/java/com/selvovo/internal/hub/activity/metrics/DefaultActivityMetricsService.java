/*
 * Serves metrics queries by delegating to the storage service that the accumulator writes to.
 * retrieve wraps the stored records matching a filter in an ActivityMetrics. sum returns storage's
 * per-participant counts as they are. Counts still buffered in the accumulator are not in storage
 * until a flush.
 */
package com.selvovo.internal.hub.activity.metrics;

import com.google.common.base.Preconditions;
import com.selvovo.hub.activity.metrics.ActivityCount;
import com.selvovo.hub.activity.metrics.ActivityMetrics;
import com.selvovo.hub.activity.metrics.ActivityMetricsFilter;
import com.selvovo.hub.activity.metrics.ActivityMetricsService;
import com.selvovo.hub.activity.metrics.ActivityMetricsStorageService;
import com.selvovo.hub.activity.metrics.ActivityParticipant;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DefaultActivityMetricsService implements ActivityMetricsService
{
    private final ActivityMetricsStorageService storageService;

    @Inject
    DefaultActivityMetricsService(ActivityMetricsStorageService storageService)
    {
        this.storageService = Preconditions.checkNotNull(storageService);
    }

    @Override
    public ActivityMetrics retrieve(ActivityMetricsFilter filter)
    {
        // A null filter fails here with a NullPointerException carrying this message, before
        // storage is queried.
        Preconditions.checkNotNull(filter, "Must provide a filter");
        return ActivityMetrics.create(storageService.list(filter));
    }

    @Override
    public List<ActivityCount> sum(ActivityParticipant activityParticipant)
    {
        // Same fail-fast null rule as for the filter.
        Preconditions.checkNotNull(activityParticipant, "Must provide an activityParticipant");
        return storageService.sum(activityParticipant);
    }
}

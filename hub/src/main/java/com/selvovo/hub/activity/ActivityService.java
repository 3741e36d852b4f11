package com.selvovo.hub.activity;

import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.model.Page;

import java.util.concurrent.Future;

/**
 * Query and removal operations over stored activities.
 */
public interface ActivityService {

    /**
     * Lazy paging listing of activity through the lifecycle.
     * 
     * @param filter
     *            filter to apply
     */
    Page<Activity> list(int page, int pageSize, ActivityFilter filter);

    void delete(String id) throws NotFoundException;

    /** Asynchronously delete all the activities that match the "filter". */
    Future<?> deleteAsynchronous(ActivityFilter filter);

    /**
     * Returns current totals with a fingerprint.
     */
    ActivityCounts retrieveCounts();
}

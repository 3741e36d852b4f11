package com.selvovo.hub.activity;

import com.selvovo.hub.exceptions.NotFoundException;

/**
 * Scheduling operations on activities addressed by id or by filter.
 */
public interface ActivitySchedulerService {

    /**
     * Prioritize activities matched by the filter
     * 
     * @return the number of activities that were changed
     */
    int prioritize(ActivityFilter filter);

    /**
     * Throws NotFoundException when no activity has eventId.
     */
    void retry(String eventId) throws NotFoundException;

    void removeArtifactStateAndReschedule(String eventId) throws NotFoundException;

}

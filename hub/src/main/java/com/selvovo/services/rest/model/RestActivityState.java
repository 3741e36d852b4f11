package com.selvovo.services.rest.model;

/**
 * Reported state of an activity, derived from its fields.
 */
public enum RestActivityState {
    /**
     * Activity is being processed.
     */
    PROCESSING,

    /**
     * activity is scheduled to be processed on or before {@link RestActivity#getScheduleTime()}.
     */
    PENDING,

    /**
     * state for Activity where {@link RestActivity#isCancelled()} is true.
     */
    STOPPED,

    /**
     * activity exists, but has not been processed for some time. This indicates problems in the processing queue/system
     * of the Hub.
     */
    STALE,

    /**
     * activity is archived (has a completion time).
     */
    ARCHIVED,
    ;
}

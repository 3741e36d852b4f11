/*
 * Holds a non-negative delay in milliseconds, checked once at construction, and turns it into the
 * next run date by adding it to the current clock time.
 */
package com.selvovo.hub.scheduler;

import com.google.common.base.Preconditions;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class FixedDelayJobData {

    public static final String FIXED_DELAY_JOB_DATA = "FIXED_DELAY_JOB_DATA";

    private final long delayInMillis;

    public FixedDelayJobData(long delayInMillis) {
        this.delayInMillis = checkDelay(delayInMillis);
    }

    /**
     * With a delay of 5000 and a clock reading of 1000, the date is at 6000 ms; each call reads
     * the clock afresh.
     */
    public Date getNextScheduleDate() {
        return new Date(System.currentTimeMillis() + getDelayInMillis());
    }

    long getDelayInMillis() {
        return TimeUnit.MILLISECONDS.toMillis(this.delayInMillis);
    }

    private long checkDelay(long delay) {
        Preconditions.checkArgument(delay >= 0, "Delay must be non-negative");

        return delay;
    }
}
